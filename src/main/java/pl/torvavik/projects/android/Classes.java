package pl.torvavik.projects.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.arrays.ArrayMap;
import pl.torvavik.base.common.constrains.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.SettingsCodes;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.dao.License;
import pl.torvavik.projects.android.datezone.gui.login.ILoginRunnable;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.network.URLSV;
import pl.torvavik.projects.common.classes.IClassLoaderHolder;

/**
 * Class Classes.
 */
@Keep
public class Classes extends ClassesBase implements IClasses {
    /**
     * Public no-argument constructor. getInstance creates its single instance through it. Any
     * other caller gets a separate instance with an empty delegate map, and that instance is not
     * registered as the loader holder.
     */
    @Keep
    public Classes() {
        super();
    }

    /**
     * These values are passed unchanged as customizedVariant to the delegate download lookups.
     * UNDEFINED_VARIANT is 100, not 0.
     */
    public @interface VariantType {
        int UNDEFINED_VARIANT = 100;
        int UPGRADE_VARIANT = 1;
        int UPDATE_VARIANT = 2;
        int INCLUDE_ALL_VARIANTS = 3;
    }

    /**
     * Keys into the delegate map. Default is the key that every default-delegate helper in this
     * class uses.
     */
    public @interface ProjectName {
        String DateZone = "datezone";
        String FellowFirst = "fellow";
        String Unknown = "unknown";
        String Default = "default";
    }

    // region intent keys for projects

    public interface IntentKeys {
        String CV_NOTIFICATION_ID = "CV_NOTIFICATION_ID";
        String CREATE_NEW_INTENT = "CREATE_NEW_INTENT";
        String ADDITIONAL_AVATAR_URI = "ADDITIONAL_AVATAR_URI";
    }

    // endregion
    public static Class<UserProfile2> CLASS_PROFILE = null;
    /**
     * Fully qualified class name kept as text. Moving or renaming that class needs this string
     * changed by hand.
     */
    public static final String CLASS_CONVERSATION_ACTIVITY = "pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView";
    /**
     * Set once by getInstance and never reset.
     */
    @Keep
    private static IClasses _sInstance;

    /**
     * Delegates for projects.
     */
    @Keep
    private Map<String, IProjectDelegate> _projectDelegates
            = new ArrayMap<>();

    /**
     * Gets the single instance of Classes.
     *
     * @return single instance of Classes
     * @throws IllegalStateException the illegal state exception
     */
    @Keep
    public static synchronized IClasses getInstance() throws IllegalStateException {
        // Creation happens only inside this synchronized method, so getInstance hands out at most
        // one instance. That instance is registered as the ClassesBase loader holder right after
        // it is created.
        if (_sInstance == null) {
            _sInstance = new Classes();
            // set instance to be available for all lib classes
            setLoaderHolder((IClassLoaderHolder) _sInstance);
        }
        // Never returns null. The declared IllegalStateException is not thrown here.
        return _sInstance;
    }

    /**
     * These start as null and are replaced later through setHomeActivity and setLoginRunnable,
     * which find them by name string, so they are not final (a JVM refuses a write to a static
     * final field). Renaming either field requires changing the matching setter string.
     */
    public static Class CLASS_HOME_ACTIVITY = null;
    public static Class CLASS_LOGIN_RUNNABLE = null;

    /**
     * Sets the home activity.
     *
     * @param <A>               the generic type
     * @param homeActivityClass the home activity class
     */
    public static <A extends Activity> void setHomeActivity(final Class<A> homeActivityClass) {
        // The field is looked up by this exact name at run time.
        ReflectionsBase.setStatic(Classes.class, "CLASS_HOME_ACTIVITY", homeActivityClass);
    }

    /**
     * Sets the login runnable.
     *
     * @param <L>                 the generic type
     * @param iLoginRunnableClass the login runnable class
     */
    public static <L extends ILoginRunnable> void setLoginRunnable(final Class<L> iLoginRunnableClass) {
        ReflectionsBase.setStatic(Classes.class, "CLASS_LOGIN_RUNNABLE", iLoginRunnableClass);
    }

    // region client service domain

    /**
     * Attach to client service domain settings.
     *
     * @param clientServiceDomainName the client service domain name
     * @param clientServiceHostName   the client service host name
     */
    public static void setClientService(String clientServiceDomainName, @SuppressWarnings("SameParameterValue") String clientServiceHostName) {
        // Order matters. Domain and host must both be stored before attaching, because attaching
        // reads them back from URLSV.Domains to build the derived addresses.
        setBaseClientServiceDomain(clientServiceDomainName);
        setBaseClientServiceHost(clientServiceHostName);
        attachClientServiceFullSecureAddress();
    }

    /**
     * Sets the base domain.
     *
     * @param clientServiceDomainName the client service domain name
     */
    private static void setBaseClientServiceDomain(String clientServiceDomainName) {
        // The URLSV.Domains field is found by this exact name at run time.
        ReflectionsBase.setStatic(URLSV.Domains.class, "CLIENT_SERVICE_DOMAIN_NAME", clientServiceDomainName);
    }

    /**
     * Sets the base host.
     *
     * @param clientServiceHostName the client service host name
     */
    private static void setBaseClientServiceHost(String clientServiceHostName) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "CLIENT_SERVICE_HOST_NAME", clientServiceHostName);
    }

    /**
     * Attach client service full secure address.
     */
    private static void attachClientServiceFullSecureAddress() {
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.Torvavik.class, "CLIENT_SERVICE_SERVER_NAME",
                URLSV.Domains.CLIENT_SERVICE_HOST_NAME + (URLSV.Domains.CLIENT_SERVICE_DOMAIN_NAME));
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_CLIENT_SERVICE_ADDRESS_WITH_PORT", "https://" + URLSV.Domains.CLIENT_SERVICE_HOST_NAME +
                (URLSV.Domains.CLIENT_SERVICE_DOMAIN_NAME + ":443"));
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT", "https://" + URLSV.Domains.CLIENT_SERVICE_HOST_NAME +
                URLSV.Domains.CLIENT_SERVICE_DOMAIN_NAME);
        // The unsecured host is the client service's own host with the "unsec-" prefix.
        ReflectionsBase.setStatic(URLS.Torvavik.class, "UNSEC_CLIENT_SERVICE_SERVER_NAME", URLS.Torvavik.UNSEC_CLIENT_SERVICE_HOST
                + URLSV.Domains.CLIENT_SERVICE_HOST_NAME + URLSV.Domains.CLIENT_SERVICE_DOMAIN_NAME);
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_UNSECURE_CLIENT_SERVICE_ADDRESS", "http://" + URLS.Torvavik.UNSEC_CLIENT_SERVICE_SERVER_NAME + ":80");
        ReflectionsBase.setStatic(URLS.App.class, "GET_EXTERNAL_IP", URLS.Torvavik.FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                + URLS.Torvavik.AdzPaths.GET_IP_PATH);
    }

    // endregion

    // region web server domain

    /**
     * Attach to project web server domain settings.
     *
     * @param projectWebServerDomain the project web server domain name
     * @param projectWebServerHost   the project web server host name
     */
    public static void setProjectWebServer(String projectWebServerDomain, @SuppressWarnings("SameParameterValue") String projectWebServerHost) {
        // Same order rule as setClientService. The derived values go to URLS.WebServer SERVER_NAME
        // and FULL_SECURE_ADDRESS_WITH_PORT / _NO_PORT.
        setProjectWebServerDomainName(projectWebServerDomain);
        setProjectWebServerHostName(projectWebServerHost);
        attachWebServerFullSecureAddress();
    }

    /**
     * Sets the base domain.
     *
     * @param appServerDomain the project web server domain name
     */
    private static void setProjectWebServerDomainName(String appServerDomain) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "PROJECT_WEB_SERVER_DOMAIN_NAME", appServerDomain);
    }

    /**
     * Sets the base host.
     *
     * @param appServerHost the project web server host name
     */
    private static void setProjectWebServerHostName(String appServerHost) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "PROJECT_WEB_SERVER_HOST_NAME", appServerHost);
    }

    /**
     * Attach web server full secure address.
     */
    private static void attachWebServerFullSecureAddress() {
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.WebServer.class, "SERVER_NAME", URLSV.Domains.PROJECT_WEB_SERVER_HOST_NAME + (URLSV.Domains.PROJECT_WEB_SERVER_DOMAIN_NAME));
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.WebServer.class, "FULL_SECURE_ADDRESS_WITH_PORT", "https://" + URLSV.Domains.PROJECT_WEB_SERVER_HOST_NAME +
                (URLSV.Domains.PROJECT_WEB_SERVER_DOMAIN_NAME + ":443"));
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.WebServer.class, "FULL_SECURE_ADDRESS_NO_PORT", "https://" + URLSV.Domains.PROJECT_WEB_SERVER_HOST_NAME +
                URLSV.Domains.PROJECT_WEB_SERVER_DOMAIN_NAME);
    }

    // endregion

    // region web server domain app site

    /**
     * Attach to app site web server domain settings.
     *
     * @param projectWebServerDomain the app site domain name
     * @param projectWebServerHost   the app site host name
     */
    public static void setAppWebServer(String projectWebServerDomain, @SuppressWarnings("SameParameterValue") String projectWebServerHost) {
        // Same order rule as setClientService. The derived values go to the APP_SITE fields of
        // URLS.Torvavik.
        setAppWebServerDomainName(projectWebServerDomain);
        setAppWebServerHostName(projectWebServerHost);
        attachAppWebServerFullSecureAddress();
    }

    /**
     * Sets the base domain.
     *
     * @param appServerDomain the app site domain name
     */
    private static void setAppWebServerDomainName(String appServerDomain) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "APP_SITE_DOMAIN_NAME", appServerDomain);
    }

    /**
     * Sets the base host.
     *
     * @param appServerHost the app site host name
     */
    private static void setAppWebServerHostName(String appServerHost) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "APP_SITE_HOST_NAME", appServerHost);
    }

    /**
     * Attach app web server full secure address.
     */
    private static void attachAppWebServerFullSecureAddress() {
        // Same joining rule as the client service. FULL_SECURE_APP_SITE_ADDRESS_NO_PORT is the
        // website address that the about text shows.
        ReflectionsBase.setStatic(URLS.Torvavik.class, "APP_SITE_SERVER_NAME", URLSV.Domains.APP_SITE_HOST_NAME + (URLSV.Domains.APP_SITE_DOMAIN_NAME));
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_APP_SITE_ADDRESS_WITH_PORT", "https://" + URLSV.Domains.APP_SITE_HOST_NAME +
                (URLSV.Domains.APP_SITE_DOMAIN_NAME + ":443"));
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_APP_SITE_ADDRESS_NO_PORT", "https://" + URLSV.Domains.APP_SITE_HOST_NAME +
                URLSV.Domains.APP_SITE_DOMAIN_NAME);
    }

    // endregion

    // region e coins service domain

    /**
     * Attach to e-coins service domain settings.
     *
     * @param clientServiceDomainName the e-coins service domain name
     * @param clientServiceHostName   the e-coins service host name
     */
    public static void setECoinsService(String clientServiceDomainName, @SuppressWarnings("SameParameterValue") String clientServiceHostName) {
        // Same order and joining rule as setClientService, applied to the ECOINS fields.
        setBaseECoinsServiceDomain(clientServiceDomainName);
        setBaseECoinsServiceHost(clientServiceHostName);
        attachECoinsServiceFullSecureAddress();
    }

    /**
     * Sets the base domain.
     *
     * @param clientServiceDomainName the e-coins service domain name
     */
    private static void setBaseECoinsServiceDomain(String clientServiceDomainName) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "ECOINS_SERVICE_DOMAIN_NAME", clientServiceDomainName);
    }

    /**
     * Sets the base host.
     *
     * @param clientServiceHostName the e-coins service host name
     */
    private static void setBaseECoinsServiceHost(String clientServiceHostName) {
        ReflectionsBase.setStatic(URLSV.Domains.class, "ECOINS_SERVICE_HOST_NAME", clientServiceHostName);
    }

    /**
     * Attach e-coins service full secure address.
     */
    private static void attachECoinsServiceFullSecureAddress() {
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.Torvavik.class, "ECOINS_SERVICE_SERVER_NAME",
                URLSV.Domains.ECOINS_SERVICE_HOST_NAME + (URLSV.Domains.ECOINS_SERVICE_DOMAIN_NAME));
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_ECOINS_SERVICE_ADDRESS_WITH_PORT", "https://" + URLSV.Domains.ECOINS_SERVICE_HOST_NAME +
                (URLSV.Domains.ECOINS_SERVICE_DOMAIN_NAME + ":443"));
        //noinspection unchecked
        ReflectionsBase.setStatic(URLS.Torvavik.class, "FULL_SECURE_ECOINS_SERVICE_ADDRESS_NO_PORT", "https://" + URLSV.Domains.ECOINS_SERVICE_HOST_NAME +
                URLSV.Domains.ECOINS_SERVICE_DOMAIN_NAME);
    }

    // endregion


    /**
     * Set tos string
     *
     * @param tosUrl the terms of service address
     */
    public static void setTosString(String tosUrl) {
        // The stored value is shown after the terms-of-service label in the about text.
        ReflectionsBase.setStatic(URLS.Torvavik.class, "APP_TOS_ADDRESS", tosUrl);
    }

    /**
     * Set where the image files are stored
     *
     * @param imgAddress the image base address
     */
    public static void setImgAddress(String imgAddress) {
        ReflectionsBase.setStatic(URLS.App.class, "ImgDataBaseUrl", imgAddress);
    }


    /**
     * Set mailto string
     *
     * @param email the mail address split into user and server parts
     */
    public static void setMailToServerString(String email) {
        // set App constants
        String[] mailTo = email != null ? email.split(AsciiStrings.STRING_AT) : null;
        // set email user string section
        ReflectionsBase.setStatic(URLS.Torvavik.class, "MAIL_TO_USER", mailTo != null && mailTo.length > 1 ? mailTo[0] : AsciiStrings.STRING_EMPTY);
        // set email server string section
        ReflectionsBase.setStatic(URLS.Torvavik.class, "MAIL_TO_SERVER", mailTo != null && mailTo.length > 1 ? mailTo[1] : AsciiStrings.STRING_EMPTY);
    }


    /**
     * Sets the profile.
     *
     * @param <L>          Java Generic Type
     * @param profileClass the profile class
     */
    public static <L extends UserProfile2> void setProfileClass(final Class<L> profileClass) {
        // The field is looked up by the name CLASS_PROFILE at run time.
        ReflectionsBase.setStatic(Classes.class, "CLASS_PROFILE", profileClass);
    }


    /**
     * Checks if is default delegate initialized.
     *
     * @return true, if is default delegate initialized
     */
    @Keep
    public static boolean isDefaultDelegateInitialized() {
        // This goes through getInstance, so the check itself creates the singleton if it is
        // absent. The result is true only when a default delegate is stored and reports itself
        // initialized.
        IClasses classes = Classes.getInstance();
        return classes.hasProjectDefaultDelegate()
                && classes.getDefaultProjectDelegate().isInitialized();
    }

    /**
     * Returns null when no default delegate is stored.
     */
    public static Class<? extends Activity> tryGetDefaultDelegateSettingsClass() {
        IClasses classes = Classes.getInstance();
        Class<? extends Activity> clazz = null;
        if (UtilsObjects.nonNull(classes) && classes.hasProjectDefaultDelegate()) {
            clazz = classes.getDefaultProjectDelegate().getSettingsClass();
        }
        return clazz;
    }


    /**
     * Try get default delegate download url
     *
     * @param versionVariant    the version variant
     * @param customizedVariant the variant type
     * @return the download url or null when there is no default delegate
     */
    @Keep
    public static String getDefaultProjectDelegateDownloadUrl(String versionVariant, @VariantType int customizedVariant) {
        // Unlike the other default helpers, this tests the looked-up delegate for null instead of
        // testing key presence. A Default key stored with null therefore also yields null here.
        IClasses classes = Classes.getInstance();
        IProjectDelegate delegate = classes.getDefaultProjectDelegate();
        String downloadLink = null;
        if (UtilsObjects.nonNull(delegate)) {
            downloadLink = delegate.getDownloadUrl(versionVariant, customizedVariant);
        }
        return downloadLink;
    }

    /**
     * Gets the download link.
     *
     * @param projectName       the project name
     * @param versionVariant    the version variant
     * @param customizedVariant the variant type
     * @return the download link
     */
    @Override
    public String getDownloadLink(String projectName,
                                  String versionVariant,
                                  @VariantType int customizedVariant) {
        // Returns null when projectName has no entry.
        return (hasProjectDelegate(projectName)) ? getProjectDelegate(projectName).getDownloadUrl(versionVariant, customizedVariant) : null;
    }


    /**
     * Gets the download link which should replace
     * the same versions variants links with another, i eg. Play-Store with Amazon Store
     *
     * @param projectName       the project name
     * @param versionVariant    the version variant
     * @param customizedVariant the variant type
     * @return the download link
     */
    @Override
    public String getReplacedVariantDownloadLink(String projectName,
                                                 String versionVariant,
                                                 @VariantType int customizedVariant) {
        // Returns null when projectName has no entry. Otherwise the delegate chooses the
        // replacement link.
        return (hasProjectDelegate(projectName)) ? getProjectDelegate(projectName).getReplacedVariantDownloadUrl(versionVariant, customizedVariant) : null;
    }

    /**
     * Has project default delegate.
     *
     * @return true, if successful
     */
    @Override
    @Keep
    public boolean hasProjectDefaultDelegate() {
        return hasProjectDelegate(ProjectName.Default);
    }

    /**
     * Gets the default project delegate.
     *
     * @return the default project delegate
     */
    @Override
    @Keep
    public IProjectDelegate getDefaultProjectDelegate() {
        // Returns null when no Default entry exists.
        return getProjectDelegate(ProjectName.Default);
    }

    /**
     * Sets the default project delegate.
     *
     * @param projectDelegate the new default project delegate
     */
    @SuppressWarnings("unused")
    @Override
    @Keep
    public synchronized void setDefaultProjectDelegate(IProjectDelegate projectDelegate) {
        // Replaces any earlier default delegate.
        setProjectDelegate(ProjectName.Default, projectDelegate);
    }

    /**
     * Try get default project delegate.
     *
     * @return the i project delegate
     */
    @Keep
    public static IProjectDelegate tryGetDefaultProjectDelegate() {
        // Returns null when no default delegate is stored. The singleton is created if needed.
        return Classes.getInstance().getDefaultProjectDelegate();
    }


    /**
     * Checks if has delegate.
     *
     * @param forProjectName the for project name
     * @return true, if successful
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    @Keep
    public boolean hasProjectDelegate(@ProjectName String forProjectName) {
        // Presence is decided by the key alone, so a name stored with a null delegate still counts
        // as present.
        return _projectDelegates != null && _projectDelegates.containsKey(forProjectName);
    }

    /**
     * Sets the delegate.
     *
     * @param forProjectName the for project name
     * @param projectDelegate the i project delegate
     */
    @Override
    @Keep
    public synchronized void setProjectDelegate(@ProjectName String forProjectName, IProjectDelegate projectDelegate) {
        // A later call with the same name replaces the earlier delegate.
        if (_projectDelegates != null) {
            _projectDelegates.put(forProjectName, projectDelegate);
        }
    }

    /**
     * Gets the project delegate.
     *
     * @param forProjectName the for project name
     * @return the project delegate
     */
    @Override
    @Keep
    public synchronized IProjectDelegate getProjectDelegate(@ProjectName String forProjectName) {
        // Returns null for a name that was never stored.
        return (_projectDelegates != null) ? _projectDelegates.get(forProjectName) : null;
    }


    /**
     * On window type created message.
     *
     * @param windowTypeName the window type name
     * @param vMsg           the message resource ids
     * @return the string
     */
    @Override
    public String onWindowTypeCreateMessage(final String windowTypeName, final List<Integer> vMsg) {
        // Without a default delegate, the window type name comes back unchanged. With
        // EmptyProjectDelegate as the default, the result is null instead.
        return hasProjectDefaultDelegate() ? getDefaultProjectDelegate().onWindowTypeCreateMessage(windowTypeName, vMsg) : windowTypeName;
    }

    @Override
    public boolean isVariantDiscontinued(String variantVersion) {
        // Returns false when no default delegate is stored.
        return hasProjectDefaultDelegate()
                && getDefaultProjectDelegate().isVariantDiscontinued(variantVersion);
    }

    /**
     * Gets the default app theme id.
     *
     * @return the theme id of the default delegate, or 0 when there is none
     */
    @Override
    public int getAppDefaultTheme() {
        // The fallback of 0 matches what EmptyProjectDelegate returns.
        return hasProjectDefaultDelegate() ? getDefaultProjectDelegate().getDefaultAppThemeId() : 0;
    }

    @Override
    public boolean hasTheme(int themeId) {
        return hasProjectDefaultDelegate() && getDefaultProjectDelegate().hasTheme(themeId);
    }

    @Override
    public ITheme getTheme(int themeId) {
        return hasProjectDefaultDelegate() ? getDefaultProjectDelegate().getTheme(themeId) : null;
    }

    /**
     * Both static helpers go through getInstance, creating the singleton if needed.
     */
    public static int tryGetComponentVisibility(int componentVisibility) {
        return getInstance().getComponentVisibility(componentVisibility);
    }

    public static boolean trIsComponentEnabled(int componentResponseCode) {
        return getInstance().isComponentEnabled(componentResponseCode);
    }

    /**
     * 8 is the value of android.view.View.GONE.
     */
    @Override
    public int getComponentVisibility(int componentVisibility) {
        // when no delegates use as gone
        return (!hasProjectDefaultDelegate()) ? 8 : getDefaultProjectDelegate().getComponentVisibility(componentVisibility);
    }

    @Override
    public boolean isComponentEnabled(@SettingsCodes.ResponseCodes int componentResponseCode) {
        // Returns false when no default delegate is stored.
        return (!hasProjectDefaultDelegate()) ? false :
                getDefaultProjectDelegate().isComponentEnabled(componentResponseCode);
    }


    /**
     * Gets disclaimers text.
     *
     * @param ctx      the ctx
     * @param settings the settings
     * @return the text
     */
    @Override
    public String getDisclaimersText(Context ctx, ISettings settings) {
        // The arguments are passed to getAboutText in swapped order.
        return getAboutText(settings, ctx);
    }


    private static String getAboutText(ISettings settings, Context context) {
        License bd = License.getLicense(settings);
        License.LicenseTimeOut licenseTimeOut = bd.getLicenseTimeOut();
        // Resources come from context first, then from the settings' context. With neither
        // available, every label below falls back to its built-in English text.
        Resources resources =
                (context != null) ? context.getResources() :
                        (settings != null) ? settings.getContext().getResources() : null;
        String builtString;
        StringBuilder sb2;

        // R here is pl.torvavik.base.common.constrains.R. The terms, timeout and language texts use
        // pl.torvavik.base.common.R instead, so the ids come from two different R classes.
        String app_ver_string = ((resources != null) ? resources.getString(R.string.about_app_version) : "App version");
        String app_pub_string = ((resources != null) ? resources.getString(R.string.about_app_publisher) : "Example Software Ltd.");

        String app_auth_string = ((resources != null) ? resources.getString(R.string.about_author) : "Author");
        String app_web = ((resources != null) ? resources.getString(R.string.about_website) : "website");
        String app_mailto = ((resources != null) ? resources.getString(R.string.about_mailto) : "mailto");
        String app_allrights = ((resources != null) ? resources.getString(R.string.about_reserved) : "All rights reserved.");
        String app_tos = ((resources != null) ? resources.getString(pl.torvavik.base.common.R.string.accept_tos) : "By using this app you are accepting TERMS OF SERVICE provided on the web page");

        String app_licenseTimeOut = ((resources != null) ? resources.getString(pl.torvavik.base.common.R.string.licenseTimeout_text) : "License remaining time (timeout)");

        String app_lang_disclaimer = ((resources != null) ? resources.getString(pl.torvavik.base.common.R.string.changing_language_text)
                : "Language content can be changed in the settings. Interface (GUI) language depends on device settings");

        sb2 = new StringBuilder();

        // The result reads "App version: <version>", then "Author: <publisher>", "website: <app
        // site address>", "mailto: <user><STRING_AT><server>", "All rights reserved.", a blank
        // line, "<terms>: <terms address>", a blank line, "<timeout label>:", the timeout
        // breakdown, a blank line, and the language note. A null settings leaves the version
        // empty. The URLS fields are read at call time, so the app site, mail and terms setters
        // must run first for their values to appear.
        builtString = sb2.append(app_ver_string)
                .append(AsciiStrings.STRING_COLON)
                .append(AsciiStrings.STRING_SPACE)
                .append((settings != null) ? settings.getVersionString() : AsciiStrings.STRING_EMPTY).append(AsciiStrings.STRING_LF)
                .append(app_auth_string).append(AsciiStrings.STRING_COLON).append(AsciiStrings.STRING_SPACE)
                .append(app_pub_string).append(AsciiStrings.STRING_LF)
                .append(app_web).append(AsciiStrings.STRING_COLON).append(AsciiStrings.STRING_SPACE)
                .append(URLS.Torvavik.FULL_SECURE_APP_SITE_ADDRESS_NO_PORT)
                .append(AsciiStrings.STRING_LF).append(app_mailto).append(AsciiStrings.STRING_COLON).append(AsciiStrings.STRING_SPACE)
                .append(URLS.Torvavik.MAIL_TO_USER).append(AsciiStrings.STRING_AT).append(URLS.Torvavik.MAIL_TO_SERVER)
                .append(AsciiStrings.STRING_LF).append(app_allrights).append(AsciiStrings.STRING_LF).append(AsciiStrings.STRING_LF)
                .append(app_tos).append(AsciiStrings.STRING_COLON).append(AsciiStrings.STRING_SPACE).append(URLS.Torvavik.APP_TOS_ADDRESS)
                .append(AsciiStrings.STRING_LF).append(AsciiStrings.STRING_LF).append(app_licenseTimeOut)
                .append(AsciiStrings.STRING_COLON).append(AsciiStrings.STRING_LF)
                .append(licenseTimeOut.getDurationBreakdown()).append(AsciiStrings.STRING_LF).append(AsciiStrings.STRING_LF)
                .append(app_lang_disclaimer).toString();
        return builtString;
    }


}
