/*
 * A session-manager service that runs doJob at most once until it is unblocked. First and later
 * start commands both go through onNextStartServiceReceived, which sets the blocked flag before
 * calling doJob and drops further starts while the flag is set. The subclass must call doUnblock
 * when its job ends so that the next start is accepted, and it must also stop the service itself,
 * because the hook always returns false.
 */
package pl.torvavik.base.android.services;

import android.content.Intent;

public abstract class BasedBinderSessionManagerBlockedService extends BasedBinderSessionManagerService  {

    private boolean blocked;

    @Override
    protected final boolean onStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        return onNextStartServiceReceived(intent,flags,startId,startAllowed);
    }

    @Override
    protected final boolean onNextStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        // do job if we are not blocked
        if(!isBlocked()) {
            doBlock();
            //doJob should handle stop itself
            doJob();
        } else if (isStrictDebugEnabled()) {
            //log dropping of request
            getRootLogger().warnTagArg0("{}:onNextStart received but service job busy? so dropping request!",new Object[]{getServiceName()});
        }
        return false;
    }

    /**
     * unblocks next service start
     */
    public void doUnblock() {
        this.blocked = false;
    }

    public void doBlock() {
        this.blocked = true;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    protected abstract void doJob();
}
