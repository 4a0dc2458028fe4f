package install;

import java.io.File;

public class SharedFileManager
{
    // nothing else in this program records a use of a file, so giving up this use deletes it
    public void decrement(String fileName)
    {
        // The delete result is ignored, so a file that is already gone is not an error.
        new File(fileName).delete();
    }
}
