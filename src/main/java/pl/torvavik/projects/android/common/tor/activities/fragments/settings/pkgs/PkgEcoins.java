package pl.torvavik.projects.android.common.tor.activities.fragments.settings.pkgs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.io.NotSerializableException;
import java.io.Serializable;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.receivers.SelfRegisteringReceiver;
import pl.torvavik.base.android.services.IOnService;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.intents.UtilsReceivers;
import pl.torvavik.base.common.annotations.Synchronous;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.interfaces.on.IOnReturnVoid;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.maps.UtilsMaps;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.activities.UtilsComponentNameBase;
import pl.torvavik.os.android.google.icon.IconService;
import pl.torvavik.os.android.google.irun.IrunService;
import pl.torvavik.os.android.google.isch.IschService;
import pl.torvavik.os.android.google.itra.ItraService;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.IClasses;
import pl.torvavik.projects.android.IProjectDelegate;
import pl.torvavik.projects.android.ProjectDelegate;
import pl.torvavik.projects.android.common.services.app.ServiceAppStart;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;
import pl.torvavik.projects.common.transport.base.WhatBase;
import pl.torvavik.projects.common.transport.iface.IWhat;
import pl.torvavik.projects.common.transport.iface.IWho;

/**
 * <p>
 * Static helpers for the ecoins service cache: package name lookup,
 * publishing and reading cache properties and related broadcasts.
 * </p>
 *
 * @see CacheReadyReceiver
 *
 */
@Keep
public final class PkgEcoins {

    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private static final String ECA_TAG = "EC.PKG";

    // @formatter:off

    /**
     *  package name of the application that provides
     *  ecoins services
     */
    @Keep
    public static final String PKG_SERVICE_CACHE =
            "services.devcode.v1b";

    /**
     *  {@link android.content.ComponentName} for
     *  ecoins services provider application
     *
     *  @see #PKG_SERVICE_CACHE
     */
    @Keep
    public static final ComponentName COMPONENT_NAME_SERVICE_CACHE =
            UtilsComponentNameBase.getComponentNameFullOrNull(PKG_SERVICE_CACHE,IschService.class.getName());

    /**
     *  {@link android.content.ComponentName} for
     *  ecoins services provider application and
     *  its boot complete receiver.
     *
     *  @see IschService.BootCompleteReceiver
     */
    public static final ComponentName COMPONENT_NAME_SERVICE_CACHE_BOOT_RECEIVER =
            UtilsComponentNameBase.getComponentNameFullOrNull(PKG_SERVICE_CACHE,IschService.BootCompleteReceiver.class.getName());

    /**
     *  {@link android.content.ComponentName} for
     *  ecoins services provider application and
     *  its {@link ServiceAppStart} service.
     */
    public static final ComponentName COMPONENT_NAME_ISCH_APP_SERVICE_START =
            UtilsComponentNameBase.getComponentNameFullOrNull(PKG_SERVICE_CACHE,ServiceAppStart.class.getName());

    /**
     *  {@link android.content.ComponentName} for
     *  the given context's application and
     *  its {@link CacheReadyReceiver}.
     */
    @Keep
    public static ComponentName getComponentNameServiceCacheReadyReceiver(Context ctx) {
        return UtilsComponentNameBase.getContextComponentNameFullOrNull(ctx, PkgEcoins.CacheReadyReceiver.class.getName());
    }

    /**
     *  {@link android.content.ComponentName} for
     *  the given package and its
     *  {@link pl.torvavik.os.android.google.irun.IrunService}.
     */
    @Keep
    public static ComponentName getComponentNameServiceIrun(String pkgName) {
        return UtilsComponentNameBase.getComponentNameFullOrNull(pkgName, IrunService.class.getName());
    }

    /**
     *  {@link android.content.ComponentName} for
     *  the given package and its {@link IconService}.
     */
    @Keep
    public static ComponentName getComponentNameServiceIcon(String pkgName) {
        return UtilsComponentNameBase.getComponentNameFullOrNull(pkgName, IconService.class.getName());
    }

    /**
     *  {@link android.content.ComponentName} for
     *  the given package and its {@link ItraService}.
     */
    @Keep
    public static ComponentName getComponentNameServiceItra(String pkgName) {
        return UtilsComponentNameBase.getComponentNameFullOrNull(pkgName, ItraService.class.getName());
    }

    /**
     * package categories
     */
    @Keep
    public @interface Categories {

        /**
         * empty category
         */
        int NONE = 0x00;

        /**
         * application should be displayed in all categories
         */
        int ALL = 0x01;

        /**
         * any games category
         */
        int GAMES = 100;
        /**
         * games action
         */
        int GAMES_ACTION = GAMES+1;
        /**
         * games arcade
         */
        int GAMES_ARCADE = GAMES+2;

        /**
         * any social category
         */
        int SOCIAL = 300;

        /**
         * any tools category
         */
        int TOOLS = 200;

        /**
         * tools navigation
         */
        int TOOLS_NAVIGATION = TOOLS + 10;

        /**
         * tools productivity
         */
        int TOOLS_PRODUCTIVITY = TOOLS + 20;

        /**
         * any special category
         */
        int SPECIAL_ECOINS_ALL = 1000;
        /**
         * special : admob
         */
        int SPECIAL_ECOINS_ADMOB = SPECIAL_ECOINS_ALL+100;
        /**
         * special : mopub
         */
        int SPECIAL_ECOINS_MOPUB = SPECIAL_ECOINS_ALL+200;
        /**
         * special : fan
         */
        int SPECIAL_ECOINS_FAN = SPECIAL_ECOINS_ALL+300;

        /**
         * any various category
         */
        int VARIOUS = 900;
    }

    /**
     * join various fake packages
     * with given <b>fake</b> prefix {@link Fake#FAKE_PREFIX}
     */
    @Keep
    public @interface Fake {
        /**
         * fake packages prefix that identifies
         * them as category
         */
        String FAKE_PREFIX = "space.ecoins.";
        /**
         * error packages prefix that identifies
         * them as failure package id
         *
         * <p>must have {@link #FAKE_PREFIX} as root</p>
         */
        String ERROR_PREFIX = FAKE_PREFIX+"error.";

        /**
         * indicates that map of packages needs a refresh
         */
        String NEED_REFRESH = FAKE_PREFIX+"need_refresh";

        /**
         * indicates that map of packages is refreshing
         */
        String REFRESHING = FAKE_PREFIX+"refreshing";

        /**
         * unknown error
         */
        String ERROR_UNKNOWN = ERROR_PREFIX+"unknown";
        /**
         * server error
         */
        String ERROR_SERVER = ERROR_PREFIX+"server";
        /**
         * network error
         */
        String ERROR_NETWORK = ERROR_PREFIX+"network";

    }

    @Keep
    private static final Map<String, String> _servicePkgNameCache = new HashMap<>();

    /**
     * replace all cache with given map
     * if exists
     *
     * @param servicePkgNameCache
     *         new cache map
     *
     */
    @Keep
    public static void replaceLocalCache(Map<String, String> servicePkgNameCache) {
        boolean res = replaceCacheInter( servicePkgNameCache);
        getLogger().info("{}:replaceLocalCache() {}",ECA_TAG,res);
    }

    /**
     * replace all cache with given map
     *
     * @param servicePkgNameCache
     *         new cache map
     *
     * @return true if map contained entries
     */
    @Keep
    private static boolean replaceCacheInter(Map<String, String> servicePkgNameCache) {
        boolean wasNonEmpty = false;
        synchronized (PkgEcoins.class) {
            _servicePkgNameCache.clear();
            if(UtilsMaps.nonEmpty(servicePkgNameCache)) {
                wasNonEmpty = true;
                _servicePkgNameCache.putAll(servicePkgNameCache);
            }

        }
        return wasNonEmpty;
    }

    /**
     * load a service package name from settings
     * without using the cache.
     *
     * @param settings
     *         instance of settings object to query contains
     * @param key
     *         a key of package to get parameter
     *
     * @return  source service contextPackageName
     */
    @Keep
    public static String acquireNonCachedPkgName(ISettings settings, @EcoinsAppConst.Key String key) {
        return acquirePkgName(settings, key, false);
    }

    /**
     * load a service package name from cache
     * or from getSettings.
     *
     * @param settings
     *         instance of settings object to query contains
     * @param key
     *         a key of package to get parameter
     *
     * @return  source service contextPackageName
     */
    @Keep
    public static String acquirePkgName(ISettings settings, @EcoinsAppConst.Key String key) {
        return acquirePkgName(settings, key, true);
    }

    /**
     * load a service package name from cache
     * or from getSettings.
     * if cache is used, nothing was found and the key belongs to
     * the default project delegate, the package id from
     * {@link ISettings#getApplicationSafe()} is returned (not cached)
     *
     * @param settings
     *         instance of settings object to query contains
     *         key against
     * @param key
     *         a key of package to get parameter
     * @param useCache
     *         true to check cache at first;cached values will be
     *         available with (this/application) context components
     *         only!
     *
     * @return  source service contextPackageName
     */
    @Keep
    public static String acquirePkgName(ISettings settings, @EcoinsAppConst.Key String key, boolean useCache) {
        String servicePkgName = null;
        synchronized (PkgEcoins.class) {
            try {
                if (useCache) {
                    servicePkgName = _servicePkgNameCache.get(key);
                }
                if (UtilsManipulation.nullOrEmpty(servicePkgName)) {
                    servicePkgName = settings != null ? settings.get(key,
                            String.class) : null;
                    if (useCache) {
                        if (UtilsManipulation.nullOrEmpty(servicePkgName)) {
                            if (settings != null
                                    && isServicePkgClassDelegatePkg(key)) {
                                servicePkgName = settings.getApplicationSafe()
                                        .getPackageId();
                                return servicePkgName;
                            } else {
                                return null;
                            }
                        }
                        _servicePkgNameCache.put(key, servicePkgName);
                    }
                }
            } catch (Exception e) {
                getLogger().error("{}:acquirePkgName() failed {}", ECA_TAG, e.getMessage());
            }
            return servicePkgName;
        }
    }

    /**
     * check if service package search desired with
     * project active package delegate.
     *
     * @param key
     * 		a key of package
     *
     * @return true when the default project delegate flags the key
     */
    @Keep
    public static boolean isServicePkgClassDelegatePkg(@EcoinsAppConst.Key String key) {
        IClasses delegate = Classes.getInstance();
        Boolean isPkgForService =
                ProjectDelegate.get(
                        delegate.getDefaultProjectDelegate(), key, Boolean.class);
        return UtilsBoolean.toBoolean(isPkgForService, false);
    }

    /**
     * read service properties publish from application cache process.
     *
     * @param selfContext
     *         a context to be used by method
     * @param settings
     *         instance of settings object to query contains
     *         key against
     * @param publishedProps
     *         a publish properties names
     * @param onRead
     *         a callback to call when service connected
     *         and properties read
     */
    @Keep
    public static void readServiceCacheProperties(
            final Context selfContext,
            final ISettings settings,
            final String[] publishedProps,
            final @Synchronous
            IOnReturnVoid<Map<String, Serializable>> onRead
    ) {
        getLogger().debug("{}:readServiceCacheProperties() connecting",ECA_TAG);
        UtilsServices.connectService(selfContext, PkgEcoins.COMPONENT_NAME_SERVICE_CACHE, new IOnService() {
            @Override
            public boolean doLogOperations() {
                return false;
            }

            @Override
            @Keep
            public boolean onConnected(ComponentName name, IBinder service) {
                getLogger().debug("{}:readServiceCacheProperties() reading",ECA_TAG);
                Map<String,Serializable> props = null;
                IschService.IIschService mCServ =
                        IschService.Stub.asInterface(service);
                try {
                    if (UtilsObjects.nonNull(publishedProps)) {
                        props = new HashMap<>();
                        for (String prop : publishedProps) {
                            Serializable res = null;
                            try {
                                res = mCServ.lookupProperty(prop);
                                getLogger().debug("{}:readServiceCacheProperties() lookupProperty {}/{}",ECA_TAG,prop,
                                        UtilsObjects.nonNull(res));
                            } catch (RemoteException e) {
                                getLogger().error("{}:readServiceCacheProperties() lookupProperty {} failed: {}",ECA_TAG,prop,
                                        e.getMessage());
                            }
                            if (UtilsObjects.nonNull(prop)) {
                                props.put(prop,res);
                            }
                        }

                    }
                } catch (Exception e) {
                    getLogger().error("{}:readServiceCacheProperties() failed {}",ECA_TAG,
                            e.getMessage());
                }
                if(UtilsObjects.nonNull(onRead)) {
                    onRead.on(props);
                }
                return false;
            }

            @Override
            public boolean onDisconnected(ComponentName name) {
                return false;
            }

            @Override
            public void onBind(ComponentName name, boolean result)
                    throws BindException {

            }

            @Override
            public void onException(ComponentName name, Exception e) {
                getLogger().error("{}:readServiceCacheProperties() failed {}",ECA_TAG,
                        e.getMessage());
            }
        });
    }

    /**
     * read service cache base data properties.
     * the base data properties are the keys
     * ecoins_space_beta_pkg_name, ecoins_launcher_beta_pkg_name
     * and location_service_pkg_name;
     * these are read into local cache via method {@link #replaceLocalCache(Map)}
     *
     * @param selfContext
     *         self context
     * @param settings
     *         optional self settings object
     *
     */
    @Keep
    public static void readServiceCacheBaseData(final Context selfContext, final ISettings settings) {
        getLogger().debug("{}:readServiceCacheBaseData() connecting",ECA_TAG);
        UtilsServices.connectService(selfContext, PkgEcoins.COMPONENT_NAME_SERVICE_CACHE, new IOnService() {
            @Override
            public boolean doLogOperations() {
                return false;
            }

            @Override
            @Keep
            public boolean onConnected(ComponentName name, IBinder service) {
                getLogger().debug("{}:readServiceCacheBaseData() reading",ECA_TAG);
                String[] publishedProps = {
                        EcoinsAppConst.Key.ECOINS_SPACE_BETA_PKG_NAME,
                        EcoinsAppConst.Key.ECOINS_LAUNCHER_BETA_PKG_NAME,
                        EcoinsAppConst.Key.LOCATION_SERVICE_PKG_NAME
                };
                Map<String,String> props = null;
                IschService.IIschService mCServ =
                        IschService.Stub.asInterface(service);
                try {
                    // try get a key ecoins_space_beta_pkg_name first
                    boolean topLevelKeyPublished = UtilsObjects.nonNull(mCServ) &&
                            mCServ.isPublished(
                                    EcoinsAppConst.Key.ECOINS_SPACE_BETA_PKG_NAME,true);
                    //if is published read siblings too
                    if(topLevelKeyPublished) {
                        props = new HashMap<>();
                        for (String prop : publishedProps) {
                            String res = null;
                            try {
                                Serializable val = mCServ.lookupProperty(prop);
                                res = UtilsObjects.aS(val,String.class);
                                if(!UtilsObjects.equalsOrNulls(val,res)) {
                                    throw new NotSerializableException("property " + UtilsObjects.toStringOrNull(prop) +
                                            "/"+UtilsObjects.toStringOrNull(val)+" not serializable!");
                                }
                                getLogger().debug("{}:readServiceCacheBaseData() lookupProperty() {}/{}",ECA_TAG,prop,
                                        UtilsManipulation.nonEmpty(res));
                            } catch (RemoteException | NotSerializableException e) {
                                getLogger().error("{}:readServiceCacheBaseData() lookupProperty() {} failed: {}",ECA_TAG,prop,
                                       e.getMessage());
                            }
                            if (UtilsObjects.nonNull(prop)) {
                                props.put(prop,res);
                            }
                        }

                    }
                } catch (Exception e) {
                    getLogger().error("{}:readServiceCacheBaseData() failed {}",ECA_TAG,
                            e.getMessage());
                }
                // replace or clear local, package name cache
                PkgEcoins.replaceLocalCache(props);

                return false;
            }

            @Override
            public boolean onDisconnected(ComponentName name) {
                return false;
            }

            @Override
            public void onBind(ComponentName name, boolean result)
                    throws BindException {

            }

            @Override
            public void onException(ComponentName name, Exception e) {
                getLogger().error("{}:readServiceCacheBaseData() failed {}",ECA_TAG,
                        e.getMessage());
            }
        });
    }

    /**
     * publish single property to service cache, generic method
     *
     * @param selfContext
     *         a context to use in method
     * @param settings
     *         optional self settings object
     * @param property
     *         a property to publish
     * @param value
     *         a value to publish
     *
     */
    @Keep
    public static void publishServiceCacheProperty(final Context selfContext,
                                                   final ISettings settings,
                                                   final String property,
                                                   final Object value) {
        publishServiceCacheProperty(selfContext, settings, property, value, null);
    }

    /**
     * publish single property to service cache, generic method
     * wrapper that calls {@link #publishServiceCacheProperty(Context, ISettings, Map, IOnReturnVoid)}
     *
     * @param selfContext
     *         a context to use in method
     * @param settings
     *         optional self settings object
     * @param property
     *         a property to publish
     * @param value
     *         a value to publish
     *
     */
    @Keep
    public static void publishServiceCacheProperty(final Context selfContext,
                                                   final ISettings settings,
                                                   final String property,
                                                   final Object value,
    final @Synchronous IOnReturnVoid<String> onPublish) {
        publishServiceCacheProperty(selfContext, settings,
               Collections.singletonMap(property, value),new IOnReturnVoid<String[]>()  {
                    @Override
                    public Void on(String[] what) {
                        String publishedProperty = UtilsArrays.getAt(what,0,String.class);
                        if(UtilsObjects.nonNull(onPublish)) {
                             onPublish.on(publishedProperty);
                        }
                        return null;
                    }
                });
    }


    /**
     * publish changed generic properties
     * wrapper that calls {@link #publishServiceCacheProperty(Context, ISettings, Map, IOnReturnVoid)}
     *
     * @param selfContext
     *         a context to use in method
     * @param properties
     *         a properties to publish
     * @param settings
     *         optional self settings object
     *
     */
    @Keep
    public static void publishServiceCacheProperty(final Context selfContext,
                                                   final ISettings settings,
                                                   final Map<String,Object> properties
    ) {
        publishServiceCacheProperty(selfContext,settings,properties,null);
    }

    /**
     * publish changed generic properties
     * and try to broadcast about published new values with
     * passed successfully published keys
     *
     * @param selfContext
     *         a context to use in method
     * @param properties
     *         a properties to publish
     * @param settings
     *         optional self settings object
     * @param onPublish
     *         a callback receiving successfully published keys
     *
     */
    @Keep
    public static void publishServiceCacheProperty(final Context selfContext,
                                                   final ISettings settings,
                                                   final Map<String,Object> properties,
                                                   final @Synchronous
                                                   IOnReturnVoid<String[]> onPublish
    ) {
        getLogger().debug("{}:publishServiceCacheProperty() connecting",ECA_TAG);
        UtilsServices.connectService(selfContext, PkgEcoins.COMPONENT_NAME_SERVICE_CACHE, new IOnService() {
            @Override
            public boolean doLogOperations() {
                return false;
            }

            @Override
            @Keep
            public boolean onConnected(ComponentName name, IBinder service) {
                getLogger().debug("{}:publishServiceCacheProperty() publishing",ECA_TAG);
                IschService.IIschService mCServ =
                        IschService.Stub.asInterface(service);
                String[] publishedProps = null;
                try {
                    if (UtilsObjects.nonNull(mCServ)) {
                        List<String> cachePublishedServices = new ArrayList<>();
                        // publish passed properties
                        Iterator<Map.Entry<String, Object>> propertiesIterator =
                                UtilsObjects.nonNull(properties) ? properties.entrySet().iterator() : null;
                        while (UtilsObjects.nonNull(propertiesIterator) && propertiesIterator.hasNext()) {
                            Map.Entry<String, Object> val = propertiesIterator.next();
                            String key = UtilsObjects.nonNull(val) ? val.getKey() : null;
                            Object value = UtilsObjects.nonNull(val) ? val.getValue() : null;
                            boolean publish = false;
                            try {
                                Serializable serializable = UtilsObjects.aS(value, Serializable.class);
                                // not serializable ...
                                if (!UtilsObjects.equalsOrNulls(value, serializable)) {
                                    throw new NotSerializableException("property " + UtilsObjects.toStringOrNull(key) +
                                            "/" + UtilsObjects.toStringOrNull(value) + " not serializable!");
                                }
                                // publish property
                                publish = mCServ.publishProperty(key, serializable);
                                getLogger().debug("{}:publishServiceCacheProperty() {}/{} published [{}]", ECA_TAG, key,
                                        UtilsObjects.nonNull(value), publish);
                            } catch (RemoteException | NotSerializableException e) {
                                getLogger().error("{}:publishServiceCacheProperty() {}/{} publish failed {}", ECA_TAG, key,
                                        UtilsObjects.nonNull(value), e.getMessage());
                            }
                            if (publish) {
                                cachePublishedServices.add(key);
                            }
                        }
                        publishedProps = cachePublishedServices.toArray(new String[0]);
                        PkgEcoins.broadcastCachePropertiesChanged(selfContext,publishedProps);
                    }
                } catch (Exception e) {
                    getLogger().error("{}:publishServiceCacheProperty() failed {}",ECA_TAG,
                            e.getMessage());
                }
                if(UtilsObjects.nonNull(onPublish)) {
                    onPublish.on(publishedProps);
                }
                return false;
            }

            @Override
            public boolean onDisconnected(ComponentName name) {
                return false;
            }

            @Override
            public void onBind(ComponentName name, boolean result)
                    throws BindException {

            }

            @Override
            public void onException(ComponentName name, Exception e) {
                getLogger().error("{}:publishServiceCacheProperty() failed {}",ECA_TAG,
                        e.getMessage());
            }
        });
    }

    /**
     * publish base data from settings to the service cache
     * unless it is already published.
     *
     * @param selfContext
     *         a context to be used by method
     * @param settings
     *         optional self settings object
     */
    @Keep
    public static void publishServiceCacheBaseData(final Context selfContext,
                                                   final ISettings settings
    ) {
        getLogger().debug("{}:publishServiceCacheBaseData() connecting",ECA_TAG);
        UtilsServices.connectService(selfContext, PkgEcoins.COMPONENT_NAME_SERVICE_CACHE, new IOnService() {
            @Override
            public boolean doLogOperations() {
                return false;
            }

            @Override
            @Keep
            public boolean onConnected(ComponentName name, IBinder service) {
                getLogger().debug("{}:publishServiceCacheBaseData() publishing",ECA_TAG);
                IschService.IIschService mCServ =
                        IschService.Stub.asInterface(service);
                try {
                    // skip when service is missing or ecoins_space_beta_pkg_name is already published
                    boolean canPublish = UtilsObjects.nonNull(mCServ) &&
                            !mCServ.isPublished(
                                    EcoinsAppConst.Key.ECOINS_SPACE_BETA_PKG_NAME,true);
                    if (!canPublish) {
                        return false;
                    }
                    // base application cache data is not
                    // already published prepare array of keys
                    String[] publishedProps = {
                            EcoinsAppConst.Key.ECOINS_SPACE_BETA_PKG_NAME,
                            EcoinsAppConst.Key.ECOINS_LAUNCHER_BETA_PKG_NAME,
                            EcoinsAppConst.Key.LOCATION_SERVICE_PKG_NAME
                    };
                    List<String> cachePublishedServices = new ArrayList<>();
                    for (String prop : publishedProps) {
                        // try lookup string in current settings
                        // non-cached values!
                        String value = PkgEcoins.acquireNonCachedPkgName(settings,prop);
                        boolean publish = false;
                        try {
                            publish = mCServ.publishProperty(prop, value);
                            getLogger().debug("{}:publishServiceCacheBaseData() {}/{} published [{}]",ECA_TAG,prop,
                                    UtilsManipulation.nonEmpty(value),publish);
                        } catch (RemoteException e) {
                            getLogger().error("{}:publishServiceCacheBaseData() {}/{} publish failed {}",ECA_TAG,prop,
                                    UtilsManipulation.nonEmpty(value),e.getMessage());
                        }
                        if(publish) {
                            cachePublishedServices.add(prop);
                        }
                    }
                    PkgEcoins.broadcastServiceCacheBaseDataReady(selfContext, cachePublishedServices.toArray(new String[0]));
                } catch (Exception e) {
                    getLogger().error("{}:publishServiceCacheBaseData() failed {}",ECA_TAG,
                            e.getMessage());
                }

                return false;
            }

            @Override
            public boolean onDisconnected(ComponentName name) {
                return false;
            }

            @Override
            public void onBind(ComponentName name, boolean result)
                    throws BindException {

            }

            @Override
            public void onException(ComponentName name, Exception e) {
                getLogger().error("{}:publishServiceCacheBaseData() failed {}",ECA_TAG,
                        e.getMessage());
            }
        });
    }

    /**
     * publish base data to the service cache
     * using a default delegate if available.
     *
     * @param selfContext
     *         a context to be used by method
     * @param settings
     *         optional self settings object
     */
    @Keep
    public static void publishServiceCacheBaseDataDefDelegate(final Context selfContext,
                                                   final ISettings settings
    ) {
        IProjectDelegate defaultDelegate = Classes.tryGetDefaultProjectDelegate();
        publishServiceCacheBaseData(selfContext,settings,defaultDelegate);
    }

    /**
     * publish base data to the service cache
     * when the project delegate is initialized.
     *
     * @param selfContext
     *         a context to be used by method
     * @param settings
     *         opt provided self settings object
     * @param projectDelegate
     *         a prev initialized default project delegate
     *         object
     */
    @Keep
    public static void publishServiceCacheBaseData(Context selfContext,
                                                   ISettings settings,
                                                   IProjectDelegate projectDelegate
    ) {
        if(UtilsObjects.nonNull(projectDelegate) &&
                projectDelegate.isInitialized()) {
            publishServiceCacheBaseData(selfContext,settings);
        }
    }

    /**
     * broadcast action intent that directs to
     * {@link CacheReadyReceiver} indicating
     * a availability of ecoins service cache
     * services
     *
     * @param selfContext
     *         a self context
     * @param isAvailable
     *         true when new cache is published
     *         and is ready to use
     */
    @Keep
    public static void broadcastServiceCacheReady(Context selfContext,boolean isAvailable) {
        synchronized (PkgEcoins.class) {
            broadcastCachePropertyChanged(selfContext,isAvailable ? EcoinsAppConst.Key.ECOINS_ISCH_SERVICE_CACHE_AVAILABLE :
                    EcoinsAppConst.Key.ECOINS_ISCH_SERVICE_CACHE_UNAVAILABLE);
        }
    }

    /**
     * broadcast action intent that directs to
     * {@link CacheReadyReceiver} indicating
     * a changed ecoins service cache property
     *
     * @param selfContext
     *         a self context
     * @param property
     *         a name of property published to cache
     */
    @Keep
    public static void broadcastCachePropertyChanged(Context selfContext,String property) {
        synchronized (PkgEcoins.class) {
            broadcastCachePropertiesChanged(selfContext,new String[]{ property });
        }
    }

    /**
     * broadcast action intent that directs to
     * {@link CacheReadyReceiver} indicating
     * changed ecoins service cache properties
     *
     * @param selfContext
     *         a self context
     * @param properties
     *         new published properties
     */
    @Keep
    private static void broadcastCachePropertiesChanged(final Context selfContext, final String[] properties) {
        synchronized (PkgEcoins.class) {
            getLogger().info("{}:broadcastCachePropertiesChanged()",ECA_TAG);
            broadcastServiceCacheKeysAction(
                    selfContext,
                    EcoinsAppConst.Actions.ACTION_SERVICE_CACHE_PROPS_CHANGED,
                    properties);
        }
    }


    /**
     * broadcast action intent that directs to
     * {@link CacheReadyReceiver} indicating
     * that service cache base data is ready
     *
     * @param selfContext
     *         a self context
     * @param publishedProps
     *         passed successfully published keys
     */
    @Keep
    private static void broadcastServiceCacheBaseDataReady(final Context selfContext, final String[] publishedProps) {
        synchronized (PkgEcoins.class) {
            getLogger().info("{}:broadcastServiceCacheBaseDataReady()",ECA_TAG);
            broadcastServiceCacheKeysAction(
                    selfContext,
                    EcoinsAppConst.Actions.ACTION_SERVICE_CACHE_BASE_DATA_READY,
                    publishedProps);
        }
    }

    public static final String ISCH_SP_NAME = "spIsch";

    public static final String ISCH_START_BY_FOREIGN_APP_KEY = "isch_foreign_app_key";

    /**
     * broadcast action intent that directs to
     * {@link CacheReadyReceiver} with the
     * given service cache keys
     *
     * @param selfContext
     *         a self context
     * @param action
     *         action to be broadcast
     * @param servicesKeys
     *         passed successfully published keys
     */
    @Keep
    private static void broadcastServiceCacheKeysAction(final Context selfContext, String action, final String[] servicesKeys) {
        synchronized (PkgEcoins.class) {
            if (UtilsArrays.nonNullOrEmpty(servicesKeys) && UtilsManipulation.nonEmpty(action)) {
                getLogger().info("{}:broadcastServiceCacheKeysAction() {} {}", ECA_TAG, action, ArraysManipulation
                        .arrayAsStringCRLFP(servicesKeys));
                Bundle extras = UtilsBundle.forPair(EcoinsAppConst.Key.SERVICE_CACHE_PROPS_KEYS, servicesKeys);
                UtilsBundle.putString(extras,
                        EcoinsAppConst.Key.SERVICE_CACHE_WHO_PUBLISH_KEYS,
                        UtilsContext.getContextPackageName(selfContext));
                UtilsReceivers.broadcast(selfContext, action, extras);
            } else {
                getLogger().warn("{}:broadcastServiceCacheKeysAction() {} failed null/empty keys from {}",ECA_TAG,
                        action, StackTraceInfo.getLogTrace6());
            }
        }
    }

    /**
     * register broadcast receiver for service cache
     * to read data from cache
     *
     * @param context
     *         a context of running application
     *
     * @return true on successfully registered local broadcast
     *
     */
    @Keep
    public static boolean registerServiceCacheReceiver(Context context) {
        boolean rs = false;
        if (UtilsObjects.nonNull(context)) {
            Context app = UtilsContext.getApplicationContextFromContext(context);
            CacheReadyReceiver receiver = new CacheReadyReceiver();
            Intent returning = receiver.tryRegisterReturningIntent(app);
            rs = UtilsObjects.nonNull(returning);
        }
        getLogger().debug("{}:registerServiceCacheReceiver() {}/{}",
                ECA_TAG,
                UtilsObjects.toStringOrNull(context),
                UtilsObjects.toStringOrNull(rs)
                );
        return rs;
    }

    /**
     * starts isch application start service
     * if <code>force</code> is true, starts even if context application id is {@link #PKG_SERVICE_CACHE}
     *
     * @param context
     *         a self context
     * @param force
     *         true to start service even when
     *         context app id is same
     */
    @Keep
    public static void startIschApp(Context context,boolean force) {
        boolean res = isContextPackageIschPkg(context);
        // if context is other than the isch app
        // or we want start by force
        if(!res || force) {
            // start application start services
            startServiceIschAppStart(context);
        }
    }
    /**
     * start {@link ServiceAppStart} service
     *
     * @param context
     *         a self context
     */
    @Keep
    public static void startServiceIschAppStart(Context context) {
        UtilsServices.startService(context, COMPONENT_NAME_ISCH_APP_SERVICE_START,
                null, true, true);
    }

    /**
     * start the service cache service with an action
     * selected by <code>isSelf</code>
     *
     * @param context
     *         a self context
     * @param isSelf
     *         true to pass action 1, false to pass action -1
     */
    @Keep
    public static void startServiceIschServiceCache(Context context, boolean isSelf) {
        startServiceIschServiceCache(context,
                isSelf ? IschService.ReceiverActions.START : IschService.ReceiverActions.NONE);
    }

    @Keep
    public static void startServiceIschServiceCache(Context context, int action) {
        Bundle args = UtilsBundle.forPair(IschService.ReceiverActions.ACTION_KEY, action);
        UtilsServices.startService(context,
                PkgEcoins.COMPONENT_NAME_SERVICE_CACHE, args, true, true);
    }

    /**
     * check if this context's package is {@link #PKG_SERVICE_CACHE}
     *
     * @param context
     *         a self context
     *
     * @return true when app context package id is same as the isch app start service package
     */
    @Keep
    public static boolean isContextPackageIschPkg(Context context) {
        String cPkg = UtilsContext.getContextPackageName(context);
        return UtilsActivitiesBase.isSamePackage(cPkg, COMPONENT_NAME_ISCH_APP_SERVICE_START);
    }

    /**
     * store whether isch service process is started by a foreign app.
     *
     * @param context
     *         a context to use in method
     * @param isForeign
     *         value to store
     *
     * @return result of storing the preference
     */
    @Keep
    public static boolean setForeignAppStart(final Context context,final boolean isForeign) {
        return UtilsPref.setBoolean(UtilsContext.getSharedPreferencesPrivate(context, ISCH_SP_NAME),
                ISCH_START_BY_FOREIGN_APP_KEY,isForeign);
    }

    private PkgEcoins() { }


    /**
     * <p>A receiver to explicitly catch for broadcast messages and interface actions.</p>
     * <p>
     * <ul>Intents:
     * <li>isch.ACTION_SERVICE_CACHE_BASE_DATA_READY</li>
     * <li>isch.ACTION_SERVICE_CACHE_PROPS_CHANGED</li>
     * </ul>
     * <p>
     *
     */
    @Keep
    public static class CacheReadyReceiver extends SelfRegisteringReceiver {

        @Override
        @Keep
        protected IntentFilter getNewReceiverFilter() {
            return new ReceiverIntentFilter();
        }

        @Override
        @Keep
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            Context contextOfRunningApp = UtilsContext.getApplicationContextFromContext(context);
            String action = UtilsIntentsBase.getActionOr(intent,EcoinsAppConst.Actions.ACTION_SERVICE_CACHE_UNKNOWN);
            getLogger().info("{}:CacheReadyReceiver->onReceive() action {}/{}",ECA_TAG,
                    action,
                    UtilsObjects.toStringOrNull(intent));
            switch (action) {
                case EcoinsAppConst.Actions.ACTION_SERVICE_CACHE_BASE_DATA_READY:
                    PkgEcoins.readServiceCacheBaseData(contextOfRunningApp,null);
                    break;
                case EcoinsAppConst.Actions.ACTION_SERVICE_CACHE_PROPS_CHANGED:
                    Bundle data = UtilsIntentsBase.getExtrasCopyOrNull(intent);
                    String[] cacheProps = UtilsBundle.getStrings(data,
                            EcoinsAppConst.Key.SERVICE_CACHE_PROPS_KEYS);
                    onServiceCachePropertiesChanged(contextOfRunningApp, cacheProps);
                    break;
                default:
                    getLogger().warn("{}:CacheReadyReceiver->onReceive() unsupported action {} from {}",ECA_TAG,
                            action,
                            UtilsObjects.toStringOrNull(intent));
                    break;
            }
        }

        @Synchronous
        @VaryThread
        private void onServiceCachePropertiesChanged(Context contextOfRunningApp, String[] cacheProps) {
            BaseInstrumentedApp app = BaseInstrumentedApp.getAs(contextOfRunningApp);
            if(UtilsObjects.nonNull(app)) {
                try {
                    IWho who = new IWho(){
                        @Keep
                        @Override
                        public String who() {
                            return "isch_service_pkg";
                        }
                    };
                    IWhat what = new WhatBase<>(new String[]{EcoinsAppConst.Key.SERVICE_CACHE_PROPS_KEYS},
                            new Object[]{cacheProps});
                    getLogger().info("{}:onServiceCachePropertiesChanged() begins transport() {}",ECA_TAG,
                            ArraysManipulation.arrayAsStringCRLFP(cacheProps));
                    app.transport(who,what);
                    getLogger().info("{}:onServiceCachePropertiesChanged() finished transport() {}",ECA_TAG,
                            ArraysManipulation.arrayAsStringCRLFP(cacheProps));
                } catch (Exception e) {
                    getLogger().error("{}:onServiceCachePropertiesChanged() transport() failed: {}",ECA_TAG,e.getMessage());
                }
            }
        }

        @Keep
        public class ReceiverIntentFilter extends IntentFilter {

            public ReceiverIntentFilter() {
                addAction(EcoinsAppConst.Actions.ACTION_SERVICE_CACHE_BASE_DATA_READY);
                addAction(EcoinsAppConst.Actions.ACTION_SERVICE_CACHE_PROPS_CHANGED);
            }
        }
    }
}
