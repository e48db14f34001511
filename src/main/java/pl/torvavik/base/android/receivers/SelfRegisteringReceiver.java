/*
 * A base broadcast receiver that registers and unregisters itself at runtime and tracks whether it
 * is currently registered. A subclass supplies its filter by overriding getReceiverFilter or, when
 * that returns null, getNewReceiverFilter. tryRegisterSelf and tryRegisterReturningIntent resolve
 * that choice and pass the filter to registerReceiver, which stores the filter and sets the
 * registered flag; unnregisterReceiver clears both. The flag stops tryRegister and tryUnregister
 * from acting twice, but tryRegisterReturningIntent registers even when the receiver is already
 * registered.
 */
package pl.torvavik.base.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.utils.intents.IntentLogger;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public abstract class SelfRegisteringReceiver extends BroadcastReceiver {
    private static final String TAG_SRR = "R.SR";
    /**
     * Set only after Context.registerReceiver returns and cleared only after unregisterReceiver
     * returns; registering this object directly on a Context does not change it.
     */
    private boolean _isRegistered;

    /**
     * The filter last chosen by getReceiverFilterInter, stored through setReceiverFilter.
     */
    private IntentFilter _receiverFilter;
    /**
     * The filter actually handed to Context.registerReceiver; it is non-null only after
     * registration through this class, and getRegisteredFilter exposes it.
     */
    private IntentFilter _intentFilterForRegister;

    protected static ch.qos.logback.classic.Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }
    
    protected final IntentFilter getRegisteredFilter() {
    	return _intentFilterForRegister;
    }
    
    /**
     * to be overridden by inheriting receivers
     */
    @Nullable
    protected IntentFilter getReceiverFilter() {
    	return null;
    }
    
    /**
     * Calls the overridable getReceiverFilter rather than reading the stored field, so the answer
     * follows the subclass override on every call.
     */
    public final boolean hasFilter() {
    	return getReceiverFilter()!=null;
    }
    
    protected final void setReceiverFilter(IntentFilter filter) {
    	_receiverFilter = filter;
    }
    
    /**
     * to be overridden by inheriting receivers (by default)
     */
    protected IntentFilter getNewReceiverFilter() {
    	return null;
    }
    
    /**
     * getReceiverFilter wins; getNewReceiverFilter is called only when it returns null, so that
     * override runs again on every registration attempt. If neither is overridden the result is
     * null, and registerReceiver then logs a warning and registers nothing.
     */
    private IntentFilter getReceiverFilterInter() {
    	  setReceiverFilter(hasFilter() ? getReceiverFilter() : getNewReceiverFilter());
          return _receiverFilter;
    }
    
    
    public SelfRegisteringReceiver() {
        super();
        if (isStrictDebugEnabled()){
            getLogger().debug("{}:<init> {}",TAG_SRR, getClass().getSimpleName());
        }
    }

    /**
     * Builds a filter with exactly one action and no categories.
     */
    protected IntentFilter createIntentFilter(String action) {
        if (isStrictDebugEnabled()){
            getLogger().debug("{}:createIntentFilter() creating intent filter from {}.",TAG_SRR, getClass().getSimpleName());
        }
        IntentFilter filter = new IntentFilter();
        String a = action;
        filter.addAction(a);
        return filter;
    }
    
    public  boolean tryRegisterSelf(Context context) {
    	IntentFilter filter = getReceiverFilterInter();
    	return tryRegister(context, filter);
    }
    
    /**
     * A chaining variant that drops the boolean result; callers can read isRegistered afterwards.
     */
    public  SelfRegisteringReceiver tryRegisterSelfReturn(Context context) {
    	tryRegisterSelf(context);
    	return this;
    }
    
    /**
     * The return value only says registration was attempted: it is true whenever the receiver was
     * not registered before, even if registerReceiver then skipped a null filter. isRegistered
     * gives the actual outcome.
     */
    public boolean tryRegister(Context context, IntentFilter filter) {
        if (isStrictDebugEnabled()) getLogger().debug("{}:tryRegister() registering {} receiver",TAG_SRR, getClass().getSimpleName());
        if (!isRegistered()) {
            registerReceiver(context,filter);
            return true;
        } else if (isStrictDebugEnabled()){
            getLogger().debug("{}:tryRegister() receiver {} already registered!",TAG_SRR, getClass().getSimpleName());
        }
        return false;
    }
    
    public  SelfRegisteringReceiver getTryRegister(Context context, IntentFilter filter) {
        tryRegister(context, filter);
        return this;
    }
    public Intent tryRegisterReturningIntent(Context context) {
    	IntentFilter filter = getReceiverFilterInter();
    	return tryRegisterReturningIntent(context,filter);
    }
    
    /**
     * Unlike tryRegister, this registers even when already registered (after logging a warning),
     * so the caller still gets the sticky Intent or null from Context.registerReceiver. The stored
     * filter is replaced by the new one.
     */
    public Intent tryRegisterReturningIntent(Context context, IntentFilter filter) {
        if (isStrictDebugEnabled()) getLogger().debug("{}:tryRegisterReturningIntent() registering {} receiver...",TAG_SRR, getClass().getSimpleName());
        if (isRegistered()) 
        {
        	 getLogger().warn("{}:tryRegisterReturningIntent() receiver {} already registered but will return request sticky intent...",TAG_SRR, getClass().getSimpleName());
        }
        return registerReceiver(context,filter);

    }

    /**
     * Returns true only when the receiver was registered and unnregisterReceiver was called.
     */
    public boolean tryUnregister(Context context){
        if (isStrictDebugEnabled()) getLogger().debug("{}:tryUnregister() unregistering {} receiver...",TAG_SRR, getClass().getSimpleName());
        if (isRegistered()) {
            unnregisterReceiver(context);
            return true;
        } else if (isStrictDebugEnabled()){
            getLogger().debug("{}:tryUnregister() skipped as receiver {} not registered!",TAG_SRR, getClass().getSimpleName());
        }
        return false;
    }

    public boolean isRegistered () {
        return _isRegistered;
    }

    /**
     * A null filter changes no state and returns null. Otherwise the filter is stored before the
     * Context call, and the flag is set only after that call returns, so if the call throws,
     * _isRegistered stays false while the stored filter remains.
     */
    protected Intent registerReceiver(Context context, IntentFilter filter){
        if (isStrictDebugEnabled()) getLogger().debug("{}:registerReceiver() registering {} receiver",TAG_SRR, getClass().getSimpleName());
        Intent stickyIntent = null;
        boolean hasValid = UtilsObjects.nonNull(filter);
        if(hasValid) {
        _intentFilterForRegister = filter;
            stickyIntent = context.registerReceiver(this, _intentFilterForRegister);
            _isRegistered = true;
        } else {
            getLogger().warn("{}:registerReceiver() failed to register {} - null IntentFilter",TAG_SRR, getClass().getName());
        }
        return stickyIntent;
    }

    /**
     * The filter and the flag are cleared only after Context.unregisterReceiver returns; if it
     * throws, the receiver stays marked as registered.
     */
    protected void unnregisterReceiver(Context context){
        if (isRegistered()) {
            if (isStrictDebugEnabled()){
                getLogger().debug("{}:unnregisterReceiver() unregistering {} receiver",TAG_SRR, getClass().getSimpleName());
            }
            context.unregisterReceiver(this);
            _intentFilterForRegister = null;
            _isRegistered = false;
        } else if (isStrictDebugEnabled()){
            getLogger().debug("{}:unnregisterReceiver() receiver {} not registered skipping.",TAG_SRR, getClass().getSimpleName());
        }
    }


    /**
     * By default this only dumps a non-null intent while strict debug is on; subclasses that call
     * super keep that logging.
     */
    @Override
	public void onReceive(Context context, Intent intent) {
    	// should be overridden
        if (isStrictDebugEnabled() && intent!=null){
          IntentLogger.dump(intent);//dump if in debug mode
        }
	}

    
}
