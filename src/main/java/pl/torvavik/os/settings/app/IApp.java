/*
 * Serializable app description giving ids, developer, secret and version, plus an attached
 * activation that can be set, read and tested.
 */
package pl.torvavik.os.settings.app;

import android.support.annotation.Keep;

import java.io.Serializable;

import pl.torvavik.os.settings.activations.IActivation;

@Keep
public interface IApp extends Serializable {
    String getPackageId();
    String getApplicationId();
    IDeveloper getDeveloper();
    String getAppSecret();
    int getAppVersion();
    void setAppActivation(IActivation activation);
    IActivation getAppActivation();
    boolean hasAppActivation();
}
