/*
 * Reports whether a fixed class name loads through Class.forName, and returns false when loading
 * throws ClassNotFoundException.
 */
package pl.torvavik.os.android.attribution;

public class AttributionProviderChecker {

    public static boolean isKatanaProviderPresent() {
        boolean z = false;
        try {
            if (Class.forName("com.facebook.katana.provider.AttributionIdProvider") != null) {
                z = true;
            }
        } catch (ClassNotFoundException e) {
            z = false;
        }
        return z;
    }
}
