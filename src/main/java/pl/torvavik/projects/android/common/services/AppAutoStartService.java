/*
 * Runs as a BaseService that reports a fixed short tag as its name and returns null from onBind,
 * so a bind request gets no interface back.
 */
package pl.torvavik.projects.android.common.services;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.services.BaseService;

public class AppAutoStartService extends BaseService {
    private static final String SERVICE_TAG = "S.AAS";

    @Override
    @NonNull
    public String getServiceName() {
        return SERVICE_TAG;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }


}
