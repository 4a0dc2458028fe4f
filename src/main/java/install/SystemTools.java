package install;

import java.io.File;

public class SystemTools
{
    // delete each folder below dir that holds no file, then dir itself when it is empty
    public static void deleteEmptyDirectories(File dir)
    {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        // Children go first, so a folder holding only empty folders is empty by the time its own
        // delete runs.
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
                deleteEmptyDirectories(files[i]);
        }
        dir.delete(); // refused while it still holds anything
    }
}
