/*
 * Holds a license key and a version variant, both set by the constructor and read through getters.
 * As a Serializable class, both fields take part in default Java serialization.
 */
package pl.torvavik.base.common.license;

import java.io.Serializable;

public class LicenseInfo implements Serializable {

    public String getVersionVariant() {
        return versionVariant;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    private final String versionVariant;

    private String licenseKey;

    public LicenseInfo(String key, String variant) {
        this.licenseKey = key;
        this.versionVariant = variant;
    }
}
