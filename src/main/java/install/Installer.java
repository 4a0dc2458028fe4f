/*
 * Command-line entry point that checks the command, derives the package name from the zip's file
 * name, and loads install.packages.<name>.CustomInstaller by reflection. It then fills that
 * object's fields and runs the one requested operation.
 */
package install;

import java.io.File;

// the start: install.Installer install|verify|uninstall <package zip> <version>
public class Installer
{
    public static void main(String[] args) throws Exception
    {
        // With fewer than three arguments the command is blank, so the usage check below rejects
        // it.
        String command = args.length < 3 ? "" : args[0];
        if (!command.equals("install") && !command.equals("verify") && !command.equals("uninstall"))
        {
            System.err.println("usage: install.Installer install|verify|uninstall <package zip> <version>");
            System.exit(1);
        }
        // the package name is the zip's file name less its extension
        String name = new File(args[1]).getName();
        // For "pkgs/resources_it.zip" the name becomes "resources_it"; a name with no dot is kept
        // whole.
        if (name.lastIndexOf('.') != -1)
            name = name.substring(0, name.lastIndexOf('.'));
        // The class must exist, have a public no-argument constructor and extend Installable;
        // otherwise the exception leaves main.
        Installable installable = (Installable)Class.forName("install.packages." + name + ".CustomInstaller").newInstance();
        installable.pathName = args[1];
        installable.packageName = name;
        installable.version = args[2];
        installable.reporter = new Reporter();
        installable.sharedFileMgr = new SharedFileManager();
        if (command.equals("install"))
            installable.install();
        else if (command.equals("verify"))
            System.out.println("verified: " + installable.verify());
        else
            installable.uninstall();
    }
}
