package android.os;

/**
 * What code outside Robolectric's sandbox sees of android.os.Build. RxJava 1 probes
 * Build.VERSION through the system class loader, where android-all's own Build cannot initialise
 * (its values come from native code that only the sandbox has). Inside the sandbox, Robolectric
 * loads android-all's Build, not this one. SDK_INT 0 means "not Android" to RxJava.
 */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = 0;
    }
}
