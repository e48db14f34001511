package pl.torvavik.projects.android.common.threads;

import android.content.Context;
import android.support.annotation.Keep;

import javax.net.ssl.SSLContext;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.os.android.boot.IAndroidBootThread;

/**
 * Boot thread with no boot work: it only names the settings instance and hands over the app
 * context. It brings no SSL context of its own, so the settings keep the default one.
 */
@Keep
public class EmptyAndroidBootThread implements IAndroidBootThread {

    private final String _settingsName;

    private final Context _appContext;

    @Keep
    public EmptyAndroidBootThread(String settingsName, Context context) {
        _settingsName = settingsName;
        _appContext = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    @Override
    public Context getAppContext() {
        return _appContext;
    }

    @Override
    public String getSettingsName() {
        return _settingsName;
    }

    @Override
    public SSLContext getSSLContext() {
        return null;
    }

    @Override
    public boolean isInDebugMode() {
        return BaseInstrumentedApp.isInDebugMode(getAppContext());
    }
}
