/*
 * Installs and removes a resource package's files under the directory named by the symposium.home
 * system property. It copies a fixed list of HTML, script and image files from the package zip,
 * plus matching Installer*.properties bundles. The locale suffix in the package file name is first
 * appended to each destination folder in the shared miscfile table. After that, verify, install
 * and uninstall all use the same adjusted paths. install always extracts. verify extracts only
 * when a listed file is missing. uninstall releases each listed file and then prunes empty
 * directories. Failures are reported through reporter and never thrown to the caller.
 */
package install.packages.resources;

import install.Installable;
import install.SystemTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import utils.WildcardUtils;

public class CustomInstaller extends Installable
{
    private static final String CONFIG_URL = "smartclient.configURL";
    private static final boolean RESOURCES_INSTALL_DEBUG = false;
    /**
     * Used as a folder name, and its length is used to skip the "resources_" prefix of the package
     * file name.
     */
    private static final String RESOURCES="resources";
    private static final int CHUNK_SIZE = 65536;
    /**
     * System property naming the install root that every destination path is built from.
     */
    private static final String SYMHOME = "symposium.home";

    // list of resource files that are loaded individually
    String[][] miscfile = new String[][] {
        // source path (relative to zip root), dest subfolder
        {"resources/AppsharePlaceholder.html", "resources"},
        {"resources/TextWrapper.html", "resources"},
        {"resources/TransferContentWrapper.html", "resources"},
        {"resources/VideoWrapper.html", "resources"},
        {"resources/VideoWrapper.js", "resources"},
        {"resources/WebSafariPlaceHolder.html", "resources"},
        {"resources/WelcomeAgendaBuilder.html", "resources"},
        {"resources/WhiteboardPlaceholder.html", "resources"},
        {"resources/help/Centra99Banner.jpg", "resources"},
        {"resources/images/Symposium.ico", "resources/images"},
        {"resources/help/CentraOneAbout.html", "resources/help"},
        {"resources/help/Centra99Banner.jpg", "resources/help"}
    };

    /**
     * Guards against appending the locale folder twice, because miscfile is changed in place. It
     * is set only after a run without exceptions, so a failed run is tried again on the next call.
     */
    private boolean setMiscFilesLocaleDir_called = false;
    private void setMiscFilesLocaleDir()
    {
        if (setMiscFilesLocaleDir_called)
            return;

        try {
            // the locale suffix of the package file name (after "resources_" and before the extension)
            // becomes a subfolder of each destination, with '_' turned into path separators
            int start = pathName.lastIndexOf(File.separatorChar) + RESOURCES.length() + 2;
            int dot = pathName.lastIndexOf('.');
            // A name with no suffix, such as resources.zip, puts the dot before start, so the
            // destinations stay unchanged.
            if(dot > start)
            {
                StringBuffer ext = new StringBuffer(pathName.substring(start, dot));
                for(int i=0;i<ext.length();i++)
                {
                    if(ext.charAt(i) == '_')
                    {
                        ext.setCharAt(i,'/');
                    }
                }
                if(ext.length() > 0)
                {
                    for (int i = 0; i < miscfile.length; i++)
                    {
                        miscfile[i][1] = miscfile[i][1] + "/" + ext.toString();
                    }
                }
            }
            setMiscFilesLocaleDir_called = true;
        } catch (Throwable t) {}
    }

    private boolean testResourceFiles()
    {
        // Starts as true, so if symposium.home is unset the outer catch is reached and the method
        // still reports that all files are present.
        boolean result = true;
        try {
            String home = System.getProperty(SYMHOME).trim();
            for (int i = 0; i < miscfile.length; i++)
            {
                try {
                    String path = home + "/" + miscfile[i][1];
                    // The file name is the part after the last '/'. If there is no '/', s becomes
                    // 0 and the whole source path is used.
                    int s = miscfile[i][0].lastIndexOf("/");
                    if (s == -1)
                        s = 0;
                    else
                        s += 1;
                    String fileName=miscfile[i][0].substring(s);
                    File file = new File(path, fileName);
                    if (!file.exists())
                    {
                        // One missing entry is enough to make the method return false, but the
                        // loop keeps going. An exception for one entry is only reported and does
                        // not change result.
                        result = false;
                    }
                } catch (Throwable t) {reporter.reportStatus("error testing misc file " + miscfile[i][1]);}
            }
        } catch (Throwable t) {
            reporter.reportStatus("error testing misc files");
            reporter.reportException(t);
        }
        return result;
    }

    private void unloadMiscResourceFiles()
    {
        try {
            String home = System.getProperty(SYMHOME).trim();
            for (int i = 0; i < miscfile.length; i++)
            {
                try {
                    String fileName = home + "/" + miscfile[i][1] + "/" + miscfile[i][0].substring(miscfile[i][0].lastIndexOf("/") + 1);
                    // Passes the full installed path, which is built the same way as in
                    // testResourceFiles, so it must match what was extracted.
                    sharedFileMgr.decrement(fileName);
                } catch (Throwable t) {reporter.reportStatus("error unloading misc file " + miscfile[i][0]);}
            }
            // Runs only after every entry has been released, so any directories left empty can be
            // pruned.
            SystemTools.deleteEmptyDirectories(new File(home + "/" + RESOURCES));
            SystemTools.deleteEmptyDirectories(new File(home + "/properties"));
        } catch (Throwable t) {
            reporter.reportStatus("error unloading misc files");
            reporter.reportException(t);
        }
    }

    public boolean verify()
    {
        boolean needToInstall = false;
        try {
            setMiscFilesLocaleDir();
            // Installation happens only when at least one listed file is missing. Bundle versions
            // are not checked on this path.
            needToInstall = !testResourceFiles();
            if(needToInstall)
                installResourceFiles();

        } catch (Throwable t) {
            reporter.reportStatus("error verify install resources");
            reporter.reportException(t);
        }
        // Returns true whether or not an install was needed and whether or not it failed.
        return true;
    }

    public void uninstall()
    {
        try {
            reporter.reportStatus("uninstalling " + RESOURCES + " version=" + version);
            setMiscFilesLocaleDir();
            unloadMiscResourceFiles();
        } catch (Throwable t) {
            reporter.reportStatus("error verify install resources");
            reporter.reportException(t);
        }
    }

    private void loadMiscResourceFiles()
    {
        try {
            String home = System.getProperty(SYMHOME).trim();
            for (int i = 0; i < miscfile.length; i++)
            {
                try {
                    String path = home + "/" + miscfile[i][1];
                    // Extracts into the per-entry destination folder. The existence check that
                    // follows tests that folder, and a failure is reported under the entry's
                    // source name.
                    extract(miscfile[i][0], path);
                    File file = new File(path);
                    if (!file.exists())
                        throw new Exception("no misc file:" + path);
                } catch (Throwable t) {reporter.reportStatus("error loading misc file " + miscfile[i][0]);}
            }

        } catch (Throwable t) {
            reporter.reportStatus("error loading misc files");
            reporter.reportException(t);
        }
    }

    public void install()
    {
        try {
            setMiscFilesLocaleDir();
            installResourceFiles();
        } catch (Throwable t) {
            reporter.reportStatus("error installing resources");
            reporter.reportException(t);
        }
    }

    // extractStringResources
    // extract from our zip only those lang*.properties files that are not present in the destination directory,
    // or whose installed version is lower than the incoming one (or both carry no version)
    // protected so it can also be called from locale custom packages
    protected void extractStringResources(String lang)
    {
        InputStream zipIn = null;
        FileInputStream f = null;
        FilterInputStream in = null;
        try {
            // Falls back to ".." when symposium.home is unset, unlike the other methods, which
            // call trim on the property value.
            File instDir = new File(System.getProperty(SYMHOME,"..") +
                    File.separatorChar + RESOURCES +
                    File.separatorChar + "bundles");
            instDir.mkdirs();
            ZipFile zipFile = new ZipFile(pathName);
            // Matched against the entry's file name only, while the destination below keeps the
            // entry's full path under bundles.
            String pat = lang + "*.properties";
            String path, name;
            // Matching paths are collected during the scan and extracted only after the whole zip
            // has been walked.
            Vector installFiles = new Vector();
            Enumeration en = zipFile.entries();
            while(en.hasMoreElements())
            {
                ZipEntry zipEntry = (ZipEntry)en.nextElement();
                path = zipEntry.getName();
                name = path.substring(path.lastIndexOf('/') + 1);
                long size = zipEntry.getSize();
                // if target does not exist, always add
                // if it does exist, check version to see if it should be overridden.
                if(WildcardUtils.wildcardMatch(pat, name))
                {
                    File instFile = new File(instDir, path);
                    if(! instFile.exists())
                    {
                        installFiles.addElement(path);
                    }
                    else
                    {
                        // determine if we should replace this file by comparing versions
                        int installVersionNumber = 0;
                        int oldVersionNumber = 0;
                        try {
                            zipIn = zipFile.getInputStream(zipEntry);
                            // The buffer is sized from the entry's declared uncompressed size. The
                            // loop reads until the buffer is full.
                            byte[] data = new byte[(int)size];
                            for (int offset = 0; offset < data.length; ) {
                                int bytesRead = zipIn.read(data, offset, data.length - offset);
                                offset += bytesRead;
                            }
                            zipIn.close();
                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                            Properties installProperties = new Properties();
                            installProperties.load(bais);
                            // A missing or non-numeric version is treated as 0.
                            try {installVersionNumber = Integer.parseInt(installProperties.getProperty("version", "0").trim());} catch(NumberFormatException t) {;}

                            f = new FileInputStream(instFile);
                            in = new BufferedInputStream(f);
                            Properties oldProperties = new Properties();
                            oldProperties.load(in);
                            in.close();
                            f.close();
                            try {oldVersionNumber = Integer.parseInt(oldProperties.getProperty("version", "0").trim());} catch(NumberFormatException t) {;}
                            // if neither file has a version number, always overwrite;
                            // if the incoming version is higher than the previous version, overwrite it
                            if((installVersionNumber == 0 && installVersionNumber == oldVersionNumber) || installVersionNumber > oldVersionNumber)
                            {
                                installFiles.addElement(path);
                            }
                        } finally {
                            // Each close is wrapped separately, so a failure in one does not stop
                            // the others. Setting the fields to null keeps the next entry from
                            // seeing a stream that was already closed.
                            try {zipIn.close(); zipIn = null;} catch(Exception e) {;}
                            try {in.close(); in = null;} catch(Exception e) {;}
                            try {f.close(); f = null;} catch(Exception e) {;}
                        }
                    }
                }
            }
            Enumeration e = installFiles.elements();
            while(e.hasMoreElements())
            {
                extract((String)e.nextElement(), instDir.toString());
            }
        } catch(Exception e) {
            // Any exception stops the scan and skips extraction of all collected bundles. The
            // error is only reported.
            reporter.reportStatus("extractResrouces: Exception caught in " + packageName + " CustomInstaller: " + e.toString());
        }
    }
    public void installResourceFiles()
    {
        // Expects setMiscFilesLocaleDir to have run first, as install and verify do, so that the
        // misc files land in locale folders. Bundles are extracted after the misc files, using the
        // "Installer" prefix.
        reporter.reportStatus("installing " + RESOURCES + " version=" + version);
        loadMiscResourceFiles();
        extractStringResources("Installer");
    }
}
