/*
 * Session-manager proxy that keeps a weakly held Context and lazily builds one default user for
 * the session manager. The constructor stores the context and a flag. When the flag is set,
 * onInitialized maps shared preferences onto a virtual eCoins account and logs whether that
 * succeeded. getCurrentUser creates a TorUserImpl on its first call and returns that same instance
 * afterwards, and the container hook onInitialize triggers that creation. The start and
 * remote-session hooks only return fixed booleans and have no side effects.
 */
package pl.torvavik.projects.android.common.tor.sm;

import android.content.Context;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManagerProxy;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.sessionmanagers.users.EmptyISUserImplementation;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.sm.users.TorUserImpl;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.basic.Lock;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Implementacja proxy dla SessionManagera
 * Tworzy domyślnego usera wraz z jego kontem
 */
public class TorSessionManagerProxyImpl
        implements ISessionManagerProxy<SessionManager>, IContainer<TorSessionManagerProxyImpl> {
    private static final String logTag = "SMP";

    /**
     * pobierz logger
     *
     * @return root logger
     */
    protected static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * ustaw w trybie settings ecoins
     *
     * @param context        kontekst
     * @param settlEcoinseUser czy ustawić eCoins account dla usera
     */
    public TorSessionManagerProxyImpl(Context context, boolean settlEcoinseUser) {
        // A null context is stored as a null reference rather than as an empty WeakReference, so
        // getContext has to check both cases. The weak reference lets the Context be
        // garbage-collected while this proxy is still alive.
        contextRef = context != null ? new WeakReference<>(context) : null;
        settleEcoinsUser = settlEcoinseUser;

        getRootLogger()
                .info("{}:<init> done", logTag);
    }

    /**
     * Set only by the constructor; decides in onInitialized whether the eCoins account mapping
     * runs or is skipped with a warning.
     */
    private boolean settleEcoinsUser;

    @Nullable
    protected Context getContext() {
        // Returns null when no context was given or when it has been collected. onInitialized and
        // getCurrentUser pass this value on without checking it.
        return contextRef != null ? contextRef.get() : null;
    }

    private final
    WeakReference<Context> contextRef;

    @Override
    public boolean ensureProperStart(Class[] download_interfaces, Object[] init_params) {
        return true;
    }

    @Override
    public boolean createDefaultRemoteSession() {
        return false;
    }

    @Override
    public boolean initializeDefaultSMSC() {
        return false;
    }

    @Override
    public boolean defaultEnsureProperStart() {
        return false;
    }

    @Override
    public void onInitialized() {
        if (settleEcoinsUser) {
            ISettings settings = null;
            // settings stays null unless Settings.getState is true for this key, so the mapping
            // call receives either the default settings or null.
            if (Settings.getState("S-D")) {
                settings = Settings.getDefault();
            }
            // The third argument is always true here. The boolean result only selects between the
            // info log and the error log, and nothing is retried.
            if (ECoinsAccountPreferenceFragment.mapSharedPrefsToVirtualAccount(getContext(), settings, true)) {
                getRootLogger()
                        .info("{}:onInitialized() settings eCoins account done!", logTag);
            } else {
                getRootLogger()
                        .error("{}:onInitialized() settings eCoins account failed!", logTag);
            }
        } else {
            getRootLogger()
                    .warn("{}:onInitialized() settings eCoins account skipped by flag!", logTag);
        }
    }

    @Override
    public ISUser getCurrentUser() {
        // The first call builds the user and later calls return the same object. Because the field
        // is public, setting it to null from outside makes the next call build a new user.
        if (_currentUser == null) {
            getRootLogger()
                    .debug("{}:getCurrentUser()creating new instance on null", logTag);
            //stworzenie usera domyślnego
            Lock token = new Lock();
            // Each new user gets a fresh Lock token and the value of
            // registerVaccountSettingsReceiver, which subclasses can override. In this class that
            // value is true.
            _currentUser = new TorUserImpl<>(getContext(), token,
                    registerVaccountSettingsReceiver());
        }
        return _currentUser;
    }

    /**
     * @return true
     */
    protected boolean registerVaccountSettingsReceiver() {
        return true;
    }

    @Override
    public Class<TorSessionManagerProxyImpl> getContainerType() {
        return TorSessionManagerProxyImpl.class;
    }

    @Override
    public TorSessionManagerProxyImpl getParentContainer() {
        return null;
    }

    public EmptyISUserImplementation<Lock, TorSessionManagerProxyImpl> _currentUser;

    @Override
    public void onInitialize(TorSessionManagerProxyImpl container) {
        // The container argument is ignored; this call only makes sure the default user exists
        // before it is first requested.
        getCurrentUser();
    }

    @Override
    public void onContainer(TorSessionManagerProxyImpl container) {

    }

    @Override
    public int getNodeId() {
        return 0;
    }

    @Override
    public String getNodeName() {
        return null;
    }

}
