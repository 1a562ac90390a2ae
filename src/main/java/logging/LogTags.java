/*
 * Holds one constant tag string for android.util.Log calls.
 */
package logging;

/**
 * Tags for android.util.Log.
 */
public final class LogTags
{
    public static final String TAG = "Arcolis";

    /**
     * The private constructor leaves only the static field for callers to use.
     */
    private LogTags()
    {
    }
}
