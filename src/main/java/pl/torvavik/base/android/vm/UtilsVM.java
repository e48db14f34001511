package pl.torvavik.base.android.vm;

import android.support.annotation.Keep;

/**
 * Virtual machine facts.
 */
@Keep
public final class UtilsVM {

    private static final String PROPERTY_VM_VERSION = "java.vm.version";

    private UtilsVM() {
    }

    /**
     * A VM of version 2.1 or later (ART) loads every dex file of the apk itself, so no
     * MultiDex install is needed.
     *
     * @return true if the VM is multidex capable
     */
    @Keep
    public static boolean isIsVmMultidexCapable() {
        return isVmMultidexCapable(System.getProperty(PROPERTY_VM_VERSION));
    }

    static boolean isVmMultidexCapable(String versionString) {
        if (versionString == null) {
            return false;
        }
        String[] parts = versionString.trim().split("\\.");
        if (parts.length < 2) {
            return false;
        }
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1].replaceAll("[^0-9].*$", ""));
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
