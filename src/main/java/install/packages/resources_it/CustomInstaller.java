package install.packages.resources_it;

/**
 * The locale folders come from the package file name, not from this class.
 */
public class CustomInstaller extends install.packages.resources.CustomInstaller
{
	// nothing overridden here; the translated resources use the same
	// installer as the base resources package.
}
