/*
 * Holds the package zip path, package name, version, reporter and shared-file manager that
 * Installer assigns before it calls verify, install or uninstall on a subclass. Subclasses
 * implement those three operations and can call extract to copy one zip entry at a time into a
 * folder.
 */
package install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// base of every package's CustomInstaller; the Installer sets its fields
public abstract class Installable
{
    protected String pathName;
    protected String packageName;
    protected String version;
    protected Reporter reporter;
    protected SharedFileManager sharedFileMgr;

    public abstract boolean verify();
    public abstract void install();
    public abstract void uninstall();

    // write one entry of the package zip into destDir, under the entry's own file name
    protected void extract(String entryName, String destDir) throws IOException
    {
        // The zip is reopened on each call and closed in the outer finally, so repeated extract
        // calls share no open handle.
        ZipFile zipFile = new ZipFile(pathName);
        try {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null)
                throw new IOException("no entry " + entryName + " in " + pathName);
            File dir = new File(destDir);
            // Creates nested targets such as home/resources/help; the result is ignored, and a
            // missing folder only surfaces when the file is opened.
            dir.mkdirs();
            InputStream in = zipFile.getInputStream(entry);
            // Only the text after the last '/' is kept, so "resources/help/CentraOneAbout.html" is
            // written as destDir/CentraOneAbout.html, overwriting any existing file.
            OutputStream out = new FileOutputStream(new File(dir, entryName.substring(entryName.lastIndexOf('/') + 1)));
            try {
                byte[] buf = new byte[65536];
                for (int n = in.read(buf); n != -1; n = in.read(buf))
                    out.write(buf, 0, n);
            } finally {
                out.close();
            }
        } finally {
            zipFile.close();
        }
    }
}
