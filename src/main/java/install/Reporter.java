/*
 * Writes status lines to standard output and stack traces to standard error.
 */
package install;

public class Reporter
{
    public void reportStatus(String status)
    {
        System.out.println(status);
    }

    public void reportException(Throwable t)
    {
        t.printStackTrace();
    }
}
