package install.packages.resources_pt_BR;

// test-only locale package whose locale holds a '_'
public class CustomInstaller extends install.packages.resources.CustomInstaller
{
}
