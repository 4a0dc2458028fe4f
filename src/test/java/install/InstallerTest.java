/*
 * Builds package zips in a temporary folder and runs Installer.main with standard output captured.
 * The tests then check the files under symposium.home after install, verify and uninstall,
 * covering bundle version rules, a missing entry, and locale packages.
 */
package install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerTest
{
    // where each misc file is installed, below symposium.home/resources
    static final String[] FILES = {"AppsharePlaceholder.html", "TextWrapper.html", "TransferContentWrapper.html",
        "VideoWrapper.html", "VideoWrapper.js", "WebSafariPlaceHolder.html", "WelcomeAgendaBuilder.html",
        "WhiteboardPlaceholder.html", "Centra99Banner.jpg", "images/Symposium.ico", "help/CentraOneAbout.html",
        "help/Centra99Banner.jpg"};

    /**
     * JUnit gives each test a fresh root and deletes it afterwards, so no installed files carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File home;

    @Before
    public void setHome() throws Exception
    {
        home = tmp.newFolder("home");
        // Set before every test so each install writes under that test's own home folder.
        System.setProperty("symposium.home", home.getPath());
    }

    // writes pkgs/<name>.zip as the README lays it out, less the entry resources/<skip>
    String zip(String name, String skip, String bundle) throws Exception
    {
        // The zip's base name becomes the package name, so "resources_it" selects that package's
        // installer.
        File file = new File(tmp.getRoot(), "pkgs/" + name + ".zip");
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < FILES.length; i++)
        {
            // Index 8 is "Centra99Banner.jpg"; a null skip never matches, so every other file is
            // written.
            if (i == 8 || FILES[i].equals(skip))
                continue; // resources/Centra99Banner.jpg is installed from help/
            out.putNextEntry(new ZipEntry("resources/" + FILES[i]));
            out.write((name + ":" + FILES[i]).getBytes());
        }
        out.putNextEntry(new ZipEntry("InstallerStrings.properties"));
        out.write(bundle.getBytes());
        // An empty entry left in the zip so tests can check that it is not copied into
        // resources/bundles.
        out.putNextEntry(new ZipEntry("Other.properties"));
        out.close();
        return file.getPath();
    }

    String run(String command, String zip) throws Exception
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes println output reach the buffer at once; the finally restores the real
        // stream even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            // The version argument is always "7".
            Installer.main(new String[] {command, zip, "7"});
        } finally {
            System.setOut(stdout);
        }
        return buf.toString();
    }

    File installed(int i, String locale)
    {
        // Puts the locale folder before the file name: for "images/Symposium.ico" and "it/", s is
        // 7, giving resources/images/it/Symposium.ico.
        int s = FILES[i].lastIndexOf('/') + 1;
        return new File(home, "resources/" + FILES[i].substring(0, s) + locale + FILES[i].substring(s));
    }

    String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    String bundle() throws Exception
    {
        return read(new File(home, "resources/bundles/InstallerStrings.properties"));
    }

    @Test
    public void installVerifyUninstall() throws Exception
    {
        String zip = zip("resources", null, "version=1");
        run("install", zip);
        for (int i = 0; i < FILES.length; i++)
            assertTrue(FILES[i], installed(i, "").exists());
        assertEquals("version=1", bundle());
        assertFalse(new File(home, "resources/bundles/Other.properties").exists());

        // Removing one file before verify checks that verify reports true and restores that file
        // with the package's content.
        assertTrue(installed(4, "").delete());
        assertTrue(run("verify", zip).contains("verified: true"));
        assertEquals("resources:VideoWrapper.js", read(installed(4, "")));

        run("uninstall", zip);
        for (int i = 0; i < FILES.length; i++)
            assertFalse(FILES[i], installed(i, "").exists());
        // Uninstall removes the emptied help and images folders but keeps the bundle.
        assertFalse(new File(home, "resources/help").exists());
        assertFalse(new File(home, "resources/images").exists());
        assertTrue(new File(home, "resources/bundles/InstallerStrings.properties").exists());
    }

    @Test
    public void bundleIsReplacedOnlyByHigherVersionOrWhenNeitherHasOne() throws Exception
    {
        // Each pair is the bundle packed, then the bundle expected afterwards: a=2 replaces a=1
        // because neither has a version, version=1 leaves version=2, a=3 leaves version=2, and
        // version=3 replaces it.
        String[][] steps = {{"a=1", "a=1"}, {"a=2", "a=2"}, {"version=2", "version=2"},
            {"version=1", "version=2"}, {"a=3", "version=2"}, {"version=3", "version=3"}};
        for (int i = 0; i < steps.length; i++)
        {
            run("install", zip("resources", null, steps[i][0]));
            assertEquals(steps[i][0], steps[i][1], bundle());
        }
    }

    @Test
    public void missingMiscFileIsReportedAndTheOthersInstalled() throws Exception
    {
        // With an empty bundle and the index-10 entry left out, install must still continue and
        // print the error line.
        String out = run("install", zip("resources", "help/CentraOneAbout.html", ""));
        assertTrue(out, out.contains("error loading misc file resources/help/CentraOneAbout.html"));
        for (int i = 0; i < FILES.length; i++)
            assertEquals(FILES[i], i != 10, installed(i, "").exists());
    }

    @Test
    public void localePackageInstallsAndUninstallsItsOwnFolders() throws Exception
    {
        // The base package is installed first so the locale install can be checked against it.
        run("install", zip("resources", null, ""));
        String it = zip("resources_it", null, "");
        run("install", it);
        for (int i = 0; i < FILES.length; i++)
        {
            assertTrue(read(installed(i, "it/")).startsWith("resources_it:"));
            assertTrue(read(installed(i, "")).startsWith("resources:"));
        }
        run("install", zip("resources_pt_BR", null, ""));
        // The "pt_BR" locale is laid out as the nested folders pt/BR.
        assertTrue(new File(home, "resources/help/pt/BR/CentraOneAbout.html").exists());

        // Uninstalling the Italian package must remove only its own locale folders and keep every
        // base file.
        run("uninstall", it);
        assertFalse(new File(home, "resources/it").exists());
        assertFalse(new File(home, "resources/help/it").exists());
        assertFalse(new File(home, "resources/images/it").exists());
        for (int i = 0; i < FILES.length; i++)
            assertTrue(FILES[i], installed(i, "").exists());
    }
}
