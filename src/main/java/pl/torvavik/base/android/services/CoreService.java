/*
 * Holds the started flag shared with subclasses and defines how intents and bundles are marked as
 * start, stop or check-state requests through extras. The static add*Flags helpers put a fixed
 * string value under a fixed key, and the check methods accept only that exact key and value pair.
 * The abstract hooks declare the lifecycle that BaseService drives.
 */
package pl.torvavik.base.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

@Keep
public abstract class CoreService extends Service implements ICoreService {

    private boolean _isStarted = false;

    protected boolean isStarted() {
        return _isStarted;
    }

    protected void setStarted(boolean isStarted) {
        this._isStarted = isStarted;
    }

    @Override
    public final int getRunningState() {
        // Maps the flag to 1 when started and 0 otherwise.
        return isStarted() ? 1 : 0;
    }

    protected boolean checkIsAllowedStart(Intent intent) {
        // Needs the key present and its value equal to the exact string; a null intent or a
        // missing extra gives false.
        return (intent!=null && ((intent.hasExtra("sstk"))   && intent.getStringExtra("sstk").equals("sst-cmd")));
    }

    protected boolean checkIsAllowedStop(Intent intent) {
        return (intent!=null && ((intent.hasExtra("sspk"))   && intent.getStringExtra("sspk").equals("ssp-cmd")));
    }

    protected boolean hasFlagStart(Bundle bnd){
        return hasFlag(bnd,"sstk","sst-cmd");
    }

    protected boolean hasFlagStop(Bundle bnd){
        return hasFlag(bnd,"sspk","ssp-cmd");
    }

    protected boolean hasFlagState(Bundle bnd){
        return hasFlag(bnd,"sssk","sss-cmd");
    }

    protected boolean hasFlag(Bundle bnd,String key,String value){
        return (bnd != null && (bnd.containsKey(key)) && bnd.getString(key).equals(value));
    }

    protected boolean hasCheckStateFlag(Intent intent) {
        return (intent!=null && ((intent.hasExtra("sssk")) && intent.getStringExtra("sssk").equals("sss-cmd")));
    }

    public static Intent addStartFlags(Intent intent) {
        // putExtra returns the same intent, so the caller's intent is changed in place and can be
        // chained; a null intent gives null.
        return intent != null ? intent.putExtra("sstk","sst-cmd") : null;
    }
    public static Intent addStopFlags(Intent intent) {
        return intent != null ? intent.putExtra("sspk","ssp-cmd") : null;
    }

    public static Intent addCheckingStateFlags(Intent intent) {
        return intent != null ? intent.putExtra("sssk","sss-cmd") : null;
    }

    protected abstract int getStartMode(Intent name);

    protected abstract void onCreateService();

    protected abstract boolean onStartServiceReceived(Intent name, int flags, int startId, boolean startAllowed);

    protected abstract boolean onStopServiceReceived(Intent name, int startId,boolean stopAllowed);

    protected abstract boolean onNextStartServiceReceived(Intent name, int flags, int startId, boolean startAllowed);
}
