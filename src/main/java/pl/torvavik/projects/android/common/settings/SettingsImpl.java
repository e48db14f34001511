/*
 * Holds the app's settings by opening one SharedPreferences instance per named settings file in
 * the constructor, reading defaults from resource arrays and booleans, and exposing typed getters
 * and setters whose keys come from string resources. Booting runs through
 * initializeForOldSettings: it stores the SSL context and hands it to Ion, then bootSequence
 * writes first-start defaults and applies the stored theme, and only after that are the log level
 * and device activation settled and the initialized flag set. Theme colour getters fall back from
 * the active theme to the primary colour and then to ExtDrawable defaults. Variant checks search
 * the version name for substrings, and the changelog map is kept in memory and persisted through
 * ObjectStore.
 */
package pl.torvavik.projects.android.common.settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLContext;

import pl.torvavik.async.future.FutureCallback;
import pl.torvavik.async.http.spdy.SpdyMiddleware;
import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.android.annotations.res.StyleRes;
import pl.torvavik.base.android.build.BuildConfigHelper;
import pl.torvavik.base.android.exception.MessageException;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.settings.AndroidSettingsBase;
import pl.torvavik.base.android.storage.ObjectStore;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.TraceDumper;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpBaseClient;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.ion.Ion;
import pl.torvavik.os.android.activation.ActivationRequest;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.android.threads.IOnBootComponent;
import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.usermessage.UserMessage2;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.settings.app.defaults.ActivationDefaults;
import pl.torvavik.os.settings.device.AndroidBaseDevice;
import pl.torvavik.os.settings.device.IDevice;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.dao.usr.Activation;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.MediaKind;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.IOnActivate;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IUserMessage;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.BlueTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.DefaultCephTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.DefaultTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.GreenTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.PurpleTheme;
import pl.torvavik.projects.android.datezone.uncleaned.settings.themes.PurpleTheme2;
import pl.torvavik.projects.android.datezone.uncleaned.utils.CaseInsensitiveString;

/**
 * Klasa przechowująca ustawienia debugowe oraz użytkownika
 *
 */
class SettingsImpl extends AndroidSettingsBase implements		IOnBootComponent<SettingsImpl>,
																ISettings<SettingsImpl>,
																CommonSettings
{
	/**
	 * Domyślny rozmiar czcionki
	 */
	private static final int DEFAULT_TEXT_SIZE = 14;

	/**
	 * Returns this same object, because the class itself implements the boot component interface.
	 */
	@Override
	public IOnBootComponent<SettingsImpl> asComponent() {
		return this;
	}

	@Override
	public Context getContext() {
		return super.getContext();
	}

	/**
	 * Every log call in the class goes through DLogger's root logger, so the level that
	 * setDebugLevel sets on it governs all logging routed there.
	 */
	private static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}

	/**
	 * Reads the strict debug flag held by DLogger, which onStrictDebugEnabled writes; the
	 * changelog methods check it before logging success or failure details.
	 */
	protected boolean isStrictDebugEnabled() {
		return DLogger.get().isStrictDebugEnabled();
	}

	@NonNull
	@Override
	public IExtDrawable getPrimColor() {
		// Falls back to ExtDrawable.getDEFAULT() when no theme has been applied yet, before
		// setTheme succeeds, or when the theme has no primary drawable.
		return theme != null && theme.getPrimExDrawable() != null
				? theme.getPrimExDrawable()
				: ExtDrawable.getDEFAULT();
	}

	@NonNull
	@Override
	public IExtDrawable getSecColor() {
		// Follows the same fallback rule as getPrimColor, using the theme's secondary drawable
		// when present.
		return theme != null && theme.getSecExDrawable() != null
				? theme.getSecExDrawable() : ExtDrawable.getDEFAULT();
	}

	@NonNull
	@Override
	public IExtDrawable getCaution() {
		// When no theme caution drawable exists, this falls back to ExtDrawable's dedicated
		// caution default instead of the general default used by the other colours.
		return theme != null && theme.getCautionExDrawable() != null
				? theme.getCautionExDrawable() : ExtDrawable.getDefaultCaution(); // kolor lub grafika do oznaczenia czegoś
	}

	@NonNull
	@Override
	public Drawable getBackgroundDrawable(boolean asMutableCopy) {
		// Picks a source in order: theme background, then the primary colour, then the default.
		// asMutableCopy selects getDrawableMutableCopy instead of getDrawable at whichever level
		// is chosen.
		return theme != null && theme.getBackgroundExDrawable() != null
				? (asMutableCopy ? theme.getBackgroundExDrawable().getDrawableMutableCopy()
				: theme.getBackgroundExDrawable().getDrawable()) : getPrimColor() != null
				? (asMutableCopy ? getPrimColor().getDrawableMutableCopy() :
				getPrimColor().getDrawable()) : (asMutableCopy ? ExtDrawable
						.getDEFAULT().getDrawableMutableCopy() : ExtDrawable
						.getDEFAULT().getDrawable());
	}

	@ColorInt
	@Override
	public int getBackgroundTextColor() {
		// Uses the same source order as getBackgroundDrawable, so the text colour is the bound
		// colour of the same drawable that would serve as background.
		return theme != null && theme.getBackgroundExDrawable() != null
				? theme.getBackgroundExDrawable().getBoundedColor() :
				getPrimColor() != null ? getPrimColor().getBoundedColor()
						: ExtDrawable.getDEFAULT().getBoundedColor();
	}

	@Override
	public IExtDrawable getToolbarExDrawable() {
		// With a theme present this returns the theme's toolbar drawable as is, even if it is
		// null; the primary-colour and default fallbacks apply only when no theme is set at all.
		return theme != null ? theme.getToolbarExDrawable()
				: getPrimColor() != null ? getPrimColor() : ExtDrawable.getDEFAULT();
	}

	@ColorInt
	@Override
	public int getToolbarTextColor() {
		// Takes the bound colour of whichever drawable getToolbarExDrawable picks, so theme and
		// no-theme cases follow that method's rules.
		return getToolbarExDrawable().getBoundedColor();
	}

	@Override
	public Drawable getProgressIndeterminateDrawable() {
		// Unlike the colour getters, this returns null instead of a default when there is no theme
		// or no progress drawable, so callers must accept null.
		return theme != null && theme.getProgressIndeterminateExDrawable() != null
				? theme.getProgressIndeterminateExDrawable().getDrawable()
				: null;
	}

	/**
	 * Sprawdza czy aplikacja jest w podanym wariancie
	 *
	 * @param variant klucz wariantu
	 * @return czy wariant pasuje
	 */
	@Override
	public boolean is(@VariantVersions String variant) {
		boolean result = true;
		// Each key maps to the matching substring check on the version name. "standard.v1" and
		// "standard.v2" share isStandard, which accepts either, so is("standard.v1") is also true
		// on a "standard.v2" build. Any key not listed throws UnsupportedOperationException.
		switch (variant) {
			case "beta.v1":
				result = isBeta();
				break;
			case "lite.v1":
				result = isLite();
				break;
			case "standard.v1":
			case "standard.v2":
				result = isStandard();
				break;
			case "pro.v1":
				result = isPro();
				break;
			case "uncut":
				result = isUncut();
				break;
			case "unknown":
				// "unknown" is true only when none of the five checks match. Example: a version
				// name "1.0 pro.v1" makes isPro true, so this case yields false.
				result = !(isBeta() || isLite() || isPro() || isUncut() || isStandard());
				break;
			default:
				throw new UnsupportedOperationException("Unsupported AppVariant " +
						"passed to is() method: " + variant);
		}
		return result;
	}

	@Override
	public boolean isVariantDiscontinued() {
		// Passes the variant string parsed from the application id in setVersionProperties, not
		// the version name used by is().
		return Classes.getInstance().isVariantDiscontinued( getVariantWithVersion());
	}

	/**
	 *
	 * @param context context aplikacji
	 */
	public SettingsImpl(Context context)
	{
		// Supplies "S-D" as the settings name given to the base constructor.
		this("S-D", context);
	}

	protected SettingsImpl(String name, Context context) {
		super(name, context);
		if (getLogger().isTraceEnabled()) {
			getLogger().trace("CONSTRUCTING SETTINGS CLASS OBJECT...");
			getLogger().trace("Checking valid context...");
		}
		// The check runs after super(name, context), so the base class has already received the
		// context; a null context then ends construction with NullPointerException before any
		// preferences are bound.
		if (context == null) {
			getLogger().debug(
					"EXCEPTION Context not initialized in {} in {} ",
					StackTraceInfo.getCurrentMethodName(),
					StackTraceInfo.getCurrentClassName());
			throw new NullPointerException(
					"EXCEPTION Context not initialized in +" + StackTraceInfo.getCurrentClassName()) ;
		}
		// Sets versionCode, versionString and variantWithVersion first, because the variant
		// checks, activation lookup and download links all read them later.
		setVersionProperties(context);
		// Initializing default debug preferences
		Resources resources = context.getResources();
		// Looks up the debug checkbox default by resource name through UtilsResources instead of
		// by a generated id.
		debugDefault = resources.getBoolean(UtilsResources.getBooleanResId(context,"cbEnableDebug_default"));
		// Initializing shared preferences
		getLogger().trace("Binding shared preferences instances to corresponding files...");
		// Each settings file is opened once here, and every later getter and setter uses these
		// fields, so none of them works until the constructor has finished.
		debugPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				debugSettingsFileName);
		userPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				appUserSettingsFileName);
		appPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				appSettingsFileName);
		cookiesPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				cookiesFileName);
		notificationPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				notificationSettingsFileName);
		accessibilityPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				accessibilitySettingsFileName);
		activationPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				activationSettingsFileName);
		avatarPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				avatarSettingsFileName);
		agreementsPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				agreementsSettingsFileName);
		appearancePrefs = UtilsContext.getSharedPreferencesPrivate(context,
				appearanceSettingsFileName);
		virtualCurrencyPrefs = UtilsContext.getSharedPreferencesPrivate(context,
				virtualCurrencyAccountSettingsFileName);

		String[] socketTimeOut_entryValues = resources.getStringArray(R.array.slSocketReadTimeOut_entryValues);
		// Index 7 of the read-timeout entry values is both the default that
		// setDefaultSockedReadTimeOut writes and the fallback that getSocketReadTimeOut reads. The
		// array needs at least eight entries, or construction throws
		// ArrayIndexOutOfBoundsException.
		socketReadTimeOutDefault = socketTimeOut_entryValues[7];
		socketReadTimeOutFallback = socketTimeOut_entryValues[7];
		// initializing limit count
		String slConLimitAsString = resources.getStringArray(R.array.slConversationDownloadCountLimitDebug_entryValues)[0];
		// Limit strings are converted once to ints here. getDefaultTextSize shows that this
		// converter can return Integer.MAX_VALUE, which it treats as "no usable value".
		conversationDownloadLimit = UtilsManipulation.convertNegativeStringLimitParameter( slConLimitAsString );
		String slNotLimitAsString = resources.getStringArray(R.array.slProfileNotificationsCountLimit_entryValues)[0];
		profileNotificationsLimit = UtilsManipulation.convertNegativeStringLimitParameter( slNotLimitAsString );
		// The friend-list timeout default comes from index 5 of its entry values, while the
		// conversation and notification limits come from index 0.
		String slFriendListTimeoutAsString = resources.getStringArray(R.array.slFriendsListValidTime_entryValues)[5];
		friendListTimeout = UtilsManipulation.convertNegativeStringLimitParameter( slFriendListTimeoutAsString );

		// These four service defaults are the fallbacks for the matching is...ServiceEnabled
		// getters when no value is stored.
		notificationServiceEnabled =  resources.getBoolean( R.bool.cbNotificationServiceEnabled_default );
		parseUserProfileServiceEnabled = resources.getBoolean( R.bool.cbParseUserProfileServiceEnabled_default);
		conversationServiceEnabled = resources.getBoolean( R.bool.cbConversationServiceEnabled_default );
		unreadMessagesServiceEnabled = resources.getBoolean( R.bool.cbShowUnreadMessagesServiceEnabled_default );
		// default theme
		int themeId = Classes.getInstance().getAppDefaultTheme();
		String[] appThemes = resources.getStringArray(R.array.slTheme_entryValues);
		// The default theme index from Classes selects an entry from the theme value array.
		// Example: index 4 with six entries gives appThemes[4]; an index past the end, or a null
		// array, gives "0".
		defaultThemeId = appThemes != null && appThemes.length> themeId ? appThemes[themeId] : "0";
		// initializing alarm receiver interval
		alarmReceiverIntervalDefault = resources.getStringArray(R.array.slAlarmReceiverInterval_entryValues)[3];
		// Index 0 of the user-agent values is the user-agent default.
		userAgentDefault = resources.getStringArray(R.array.slUserAgents_entryValues)[0];
		// media default download
		allowDownloadBeforeShowDefault = resources.getBoolean(R.bool.cbAllowDownloadMediaBeforeShow_default);
		// default for auto checking mails availability to download
		autoCheckUserOnlineDefault = resources.getBoolean(R.bool.spAutoCheckUserOnline_default);
		// default left gravity for conversation thread
		conversationGravityDefault = resources.getBoolean(R.bool.spAppPrefsAdvancedMailConversationGravity_default);
		// default for checking new app version
		newVersionCheckDefault = resources.getBoolean( R.bool.spCheckForNewAppVersion_default);
		// navigation history
		navigationHistoryDefault = resources.getBoolean( R.bool.spNavigationHistoryEnabled_default	);
		// The login key is resolved last through getString, which returns a constant fallback
		// string when getContext() is null.
		USER_LOGIN_KEY = getString(R.string.userLogin_key);
	}

	@Override
	public boolean initializeForOldSettings(Context context, IBootThread bootThread, SSLContext sslContext) {
		// Order matters: the SSL context is stored and passed to Ion before bootSequence runs. The
		// debug level and activation are settled only if bootSequence returns true, and the shown
		// bootSequence always returns true.
		boolean result = true;
		getLogger().info("INITIALIZING SETTINGS INSTANCE...");
		// init ssl context
		setSSLContext( sslContext );
		// configure ion
		configureIon( context, sslContext );
		getLogger().info("Settings class instance was successful created.");
		// A boot thread reporting debug mode forces DEBUG level in setDebugLevel; a null boot
		// thread counts as not in debug mode.
		if (bootSequence(context)) {
			// set debug level on load
			setDebugLevel(bootThread != null && bootThread.isInDebugMode());
			// settle application activation
			settleAppActivation();
			setInitialized( true );
		} else {
			getLogger().debug("Settings class instance was not initialized!");
			setInitialized( false );
			result = false;
		}
		return result;
	}

	/**
	 * Read back through get("SSLContext", ...) and handed to Ion's SSL middleware in configureIon.
	 */
	private SSLContext sslContext;

	protected SSLContext getSSLContext() {
		return sslContext;
	}

	protected void setSSLContext(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	protected boolean settleAppActivation()
	{
		// The device is cast to AndroidBaseDevice to look up the activation for the current
		// variant, so any other IDevice implementation would throw ClassCastException here.
		IActivation<IDevice> activation = ((AndroidBaseDevice) getDeviceSafe())
						.getActivation(getContext(), getVariantWithVersion());
		// A missing activation, or one equal to the default device activation, is replaced by
		// Activation.EMPTY_STANDARD and saved. A failed save is only logged, and the replacement
		// is still applied in memory.
		if (activation == null || activation.equals(ActivationDefaults.DEFAULT_DEVICE_ACTIVATION)) {
			getLogger().warn(
					"Device activation not found - creating new one!");
			activation = Activation.EMPTY_STANDARD;
			boolean savedOk = AndroidBaseDevice.saveActivation(getContext(), getVariantWithVersion(), activation);
			if (!savedOk) {
				getLogger().error(
						"Failure to save device activation");
			} else {
				getLogger().info(
						"New device activation saved!");
			}
		}
		// The application always receives an activation in every path, which is why the method
		// returns true unconditionally.
		getApplicationSafe().setAppActivation(activation);
		return true;
	}

	/*
	 * Reklamy
	 */
	@Nullable
	@Override
	public AdsInterfaces getAdsInterface()
	{
		// Delegates to the ad factory for this context; the result is marked nullable, so callers
		// must check it.
		return AdFactories.getAdsInterface(getContext());
	}

	@Nullable
	@Override
	public EventsInterfaces getEventsInterface()
	{
		// Same pattern as getAdsInterface, using the events factory.
		return EventsFactories.getEventsInterface(getContext());
	}

	@Override
	public boolean storeLastInstalledAppVersionCode() {
		// Writes the current version code under a fixed key. getLastStoredInstalledAppVersionCode
		// reads it back, returning -2 when nothing is stored, so callers can compare it with
		// getVersionCode.
		return appPrefs.edit().putInt( STORED_VERSION_CODE_KEY, getVersionCode() ).commit();
	}

	private String getString( @StyleRes.StringRes  int stringId)
	{
		// Every key lookup in the class goes through here. Without a context it returns the same
		// constant fallback, so every getter and setter would then share a single key.
		String value = AsciiStrings.STRING_EMPTY;
		if(getContext()!=null)
		{
			value = getContext().getResources().getString(stringId);
		}
		return value;
	}

	private void enableCrashCollecting()
	{

	}

	/**
	 * Pobiera domyślony interwał AlarmReceiver na podstawie
	 * ustawień aplikacji
	 *
	 * @return interwał
	 */
	@Override
	public String getDefaultAlarmReceiverInterval() {
		// Returns the index-3 interval string chosen in the constructor, not the currently stored
		// value.
		return alarmReceiverIntervalDefault;
	}

	public String getDefaulTheme() {
		// Returns the theme value string picked in the constructor; getAppTheme uses it as its
		// fallback.
		return defaultThemeId;
	}

	/**
	 * Ustawia domyślne wartości właściwości dla aplikacji
	 *
	 *
	 */
	@SuppressWarnings({"UnnecessaryBoxing", "UnusedAssignment"})
	public boolean setDefaultPreferences(final Context context, boolean reset)
	{
		getLogger().trace("Calling {} in {} ",
				StackTraceInfo.getCurrentMethodName(),
				StackTraceInfo.getCurrentClassName());
		// When reset is false, this writes the first-start flag as false. The flag then exists, so
		// checkFirstStartFlagExist returns false on later boots and defaults are not written
		// again.
		if(!reset)
		{
			getLogger().info("App starting for firs time. Setting bootSequence flag...");
			setFirstStartFlag(context, false, null);
		}
		else
		{
			getLogger().info("App flag set to reset. Reasserting settings...");
		}
		boolean preferencesSet = false;
		// Reads the flag from the default shared preferences. When it is already true nothing is
		// written and the method returns false, even if reset was requested.
		boolean settled = PreferenceManager.getDefaultSharedPreferences(context).
				getBoolean( "_has_set_default_values", false );
		if(settled==false)
		{
			getLogger().info("Settings default preferences values from files...!");
			if (reset) {
				getLogger()
						.debug("Removing debug unlock code from preferences file to reset.");
			}
			// XML defaults are written only when the context is an Activity, and then on its UI
			// thread, so they may finish after this method returns. For any other context only the
			// three programmatic defaults below are applied. readAgain set to true makes Android
			// re-read each XML file even if its defaults were applied before.
			if (Activity.class.isAssignableFrom(context.getClass())) {
				final Activity activity = (Activity) context;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
								appUserSettingsFileName, Context.MODE_PRIVATE,
								R.xml.app_user_preferences, true);
                        // UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
                                appSettingsFileName, Context.MODE_PRIVATE,
                                R.xml.app_preferences, true);
						// UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
								debugSettingsFileName, Context.MODE_PRIVATE,
								R.xml.debug_preferences, true);
						// UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
								notificationSettingsFileName, Context.MODE_PRIVATE,
								R.xml.notification_preferences, true);
						// UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
								accessibilitySettingsFileName, Context.MODE_PRIVATE,
								R.xml.accessibility_settings, true);
						// UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
								activationSettingsFileName, Context.MODE_PRIVATE,
								R.xml.activation_prefrence, true);
						// UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
								avatarSettingsFileName, Context.MODE_PRIVATE,
								R.xml.avatar_preference, true);
						// UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
								agreementsSettingsFileName, Context.MODE_PRIVATE,
								R.xml.agreements_preference, true);
						// UWAGA - NIE USUWAC TRUE
						PreferenceManager.setDefaultValues(activity,
								appearanceSettingsFileName, Context.MODE_PRIVATE,
								R.xml.appearance_preferences, true);
					}

				});
			}
			// These three run on the calling thread and overwrite the stored timeout, alarm
			// interval and user agent with their defaults, whatever the user had chosen.
			setDefaultSockedReadTimeOut();
			setDefaultAlarmReceiverInterval();
			setDefaultUserAgent();
			getLogger().info("Settings default preferences values done!");
			preferencesSet = true;
		}
		return preferencesSet;
	}

    private static final int[][] aclDefinitions = new int[3][];
    static{
    	aclDefinitions[0] = new int[] {
    			R.id.itemShowProfile,
    			R.id.itemShowFriends,
    			R.id.itemShowGroups,
    			R.menu.comments_menu,
    			R.id.itemShowComments
		};
    	aclDefinitions[1] = new int[] {
    			R.id.itemShowProfile,
    			R.id.itemUpdate,
    			R.id.itemSendInvitation,
    			R.id.itemAddToFollowing,
    			R.id.itemEmail,
    			R.id.itemShowFriends,
    			R.id.itemShowGroups,
    			R.menu.comments_menu,
    			R.id.itemShowComments,
    			R.id.itemAddComment,
    			R.menu.rate_menu,
    			R.id.itemRate,
    			R.id.itemDefaultRate,
    			R.id.itemLike,
    			R.id.itemSave,
    			R.id.itemQueryUserLocation,
    			R.id.itemQueryUserState,
    			R.id.itemCloseAll
		};
    	aclDefinitions[2] = new int[] {
    			R.id.itemShowProfile,
    			R.id.itemUpdate,
    			R.id.itemSendInvitation,
    			R.id.itemAddToFollowing,
    			R.id.itemEmail,
    			R.id.itemShowFriends,
    			R.id.itemShowGroups,
    			R.menu.comments_menu,
    			R.id.itemShowComments,
    			R.id.itemAddComment,
    			R.menu.rate_menu,
    			R.id.itemRate,
    			R.id.itemDefaultRate,
    			R.id.itemLike,
    			R.id.itemSave,
    			R.id.itemQueryUserLocation,
    			R.id.itemQueryUserState,
    			R.id.itemCloseAll
		};
    }

    /**
     * Replaces a single row with the caller's array reference. Values of accessTo outside 0 to 2
     * throw ArrayIndexOutOfBoundsException.
     */
    public void overrideAclDef(@MediaKind int accessTo, int[] accessDef) {
        aclDefinitions[accessTo] = accessDef;
    }

    @Override
    public void overrideAclDefinitions(int[][] newAccessDefinitions) {
        // Takes only the first three rows, so the argument needs at least three entries; any extra
        // rows are ignored.
        aclDefinitions[0] = newAccessDefinitions[0];
        aclDefinitions[1] = newAccessDefinitions[1];
        aclDefinitions[2] = newAccessDefinitions[2];
    }

    @Override
	public String getStoredUserLogin() {
		// Returns null when no login has been stored.
		return userPrefs.getString( USER_LOGIN_KEY, null );
	}

	@Override
	public boolean setStoredUserLogin(String login) {
		return userPrefs.edit().putString(USER_LOGIN_KEY,login).commit();
	}
	/**
	 * Zwraca domyślony login użytkownika
	 * @return login użytkownika
	 */
	@Override
	public String getDefaultUserLogin() {
		// Reads the key from appPrefs, with the defaultUserLogin field as the fallback.
		String key = getString(R.string.slDefaultUserLogin_key);
		return appPrefs.getString(key, defaultUserLogin);
	}

	public boolean setUserAgent(String userAgent) {
		String key = getString(R.string.slUserAgent_key);
		return appPrefs.edit().putString(key, userAgent).commit();
	}

	public boolean setDefaultUserAgent() {
		// Stores the index-0 user agent read in the constructor.
		return setUserAgent(userAgentDefault);
	}

	@Override
	public String getUserAgent() {
		String key = getString(R.string.slUserAgent_key);
		return appPrefs.getString(key, userAgentDefault);
	}
	
	/**
	 * TODO : usunac
	 * 
	 * @param exitFlag
	 * @return 
	 */
	@Deprecated
	public boolean setCleanExitFlag(boolean exitFlag) {
		String key = getString(R.string.exitCleanFlag_key);
		return appPrefs.edit().putBoolean(key, exitFlag).commit();
	}

	/**
	 * Removes the key instead of writing false, because getUserSession tests only whether the key
	 * is present.
	 */
	public boolean endUserSession() {
		String key = getString(R.string.exitCleanFlag_key);
		return appPrefs.edit().remove(key).commit();
	}

	/**
	 * TODO : usunac
	 *
	 * @return
	 */
	@Deprecated
	public boolean getCleanExitFlag() {
		String key = getString(R.string.exitCleanFlag_key);
		return appPrefs.getBoolean(key, false);
	}

	/**
	 * Zezwala na uruchomienie ponownie wątków timerIo T1
	 * 
	 * @return
	 */
	public boolean startUserSession() {
		String key = getString(R.string.exitCleanFlag_key);
		// Writes true under the same key as the clean-exit flag, so this key doubles as the
		// session marker.
		return appPrefs.edit().putBoolean(key, true).commit();
	}

	/**
	 * Pobiera flage zezwolenia na uruchomienie wątków T1
	 * 
	 * @return
	 */
	public boolean getUserSession() {
		String key = getString(R.string.exitCleanFlag_key);
		// Checks presence only, so a false value written by setCleanExitFlag still counts as an
		// open session. Only endUserSession makes this return false.
		return appPrefs.contains(key);
	}

	/**
	 * pobiera nazwę bazy danych
	 * 
	 * @return nazwa bazy danych
	 */
	public String getDatabaseName() {
		String key = getString(R.string.databaseName_key);
		// Returns null when no database name is stored.
		return appPrefs.getString(key, null);
	}

	/**
	 * pobiera wersję bazy danych
	 * 
	 * @return wersja bazy danych
	 */
	@Deprecated
	public int getDatabaseVersion() {
		String key = getString(R.string.databaseVersion_key);
		// Returns 0 when no version is stored.
		return appPrefs.getInt(key, 0);
	}

	
	public boolean setDatabaseVersion(int databaseVersion) {
		String key = getString(R.string.databaseVersion_key);
		return appPrefs.edit().putInt(key, databaseVersion).commit();
	}

	/**
	 * Sprawdza czy włączone jest wyświetlanie zdjęć podczas czatu
	 * 
	 * @return
	 */
	public boolean isShowPicturesInMessagesEnabled() {
		String key = getString(R.string.cbEnablePicturesDebug_key);
		// This and the following debug toggles are read from the debug file, defaulting to false.
		return debugPrefs.getBoolean(key, false);
	}

	/**
	 * Zwraca czy wlączone jest wykorzystywanie fałszywych danych
	 * 
	 * @return
	 */
	@Override
	public boolean isFakeDataEnabled() {
		String key = getString(R.string.cbEnableFakeDebug_key);
		return debugPrefs.getBoolean(key, false);
	}

	/**
	 * Pobiera domyślny czas wyczerpania połączenia
	 * 
	 * @return
	 */
	public int getConnectionTimeOut() {
		String key = getString(R.string.slConnectionTimeOutDebug_key);
		// Reads its own debug key but falls back to the read-timeout default. A stored value that
		// is not numeric makes Integer.parseInt throw NumberFormatException.
		String socketConnectionAs = debugPrefs.getString(key, socketReadTimeOutDefault);
		return Integer.parseInt(socketConnectionAs);
	}

	/**
	 * Both fields hold the same index-7 value. The Default field is what reset writes, and the
	 * Fallback field is what reads use when nothing is stored.
	 */
	private final String socketReadTimeOutDefault;
	private final String socketReadTimeOutFallback;

	/**
	 * Pobiera wartość czasu wyczerpania połączenia po odczycie żądanych danych
	 * 
	 * @return	wartość czasu
	 */
	@Override
	public int getSocketReadTimeOut() {
		String key = getString(R.string.slSocketReadTimeOut_key);
		String socketReadTimeOutAsString = appPrefs.getString(key,socketReadTimeOutFallback);
		// Parses the stored string; a value that is not numeric throws NumberFormatException to
		// the caller.
		return Integer.parseInt(socketReadTimeOutAsString);
	}

	/**
	 * Ustawia wartość czasu dla odbierania danych
	 * 
	 * @param timeOut	wartość
	 * @return			flagę ustawienia
	 */
	public boolean setSockedReadTimeOut(String timeOut) {
		String key = getString(R.string.slSocketReadTimeOut_key);
		return appPrefs.edit().putString(key, timeOut).commit();
	}

	/**
	 * Przywraca domyślną wartość czasu wyczerpania połączenia dla odbierania
	 * danych
	 * 
	 * @return
	 */
	public boolean setDefaultSockedReadTimeOut() {
		return setSockedReadTimeOut(socketReadTimeOutDefault);
	}

	// listeners
	private final Map<Object,SharedPreferences.OnSharedPreferenceChangeListener> sharedListeners  = new HashMap<>();

	public SharedPreferences.OnSharedPreferenceChangeListener getSharedPreferencesListener(PreferenceFragment preferenceFragment)
	{
		// Entries are keyed by the boxed hashCode of the fragment, so every lookup must also use
		// hashCode. Two fragments with equal hash codes share one entry.
		return preferenceFragment != null ? sharedListeners.get(preferenceFragment.hashCode()) : null;
	}

	private void setSharedListener(PreferenceFragment preferenceFragment, SharedPreferences.OnSharedPreferenceChangeListener sharedListener)
	{
		if(preferenceFragment!=null)
		sharedListeners.put(preferenceFragment.hashCode(), sharedListener);
	}

	private void removeSharedListener(PreferenceFragment preferenceFragment)
	{
		if(preferenceFragment!=null)
			sharedListeners.remove(preferenceFragment.hashCode());
	}

	@Override
	public void bindCurrentListener(PreferenceFragment preferenceFragment, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener)
	{
		// A null listener is ignored. Otherwise preferenceFragment must be non-null, because its
		// preference manager is dereferenced right after the listener is stored.
		if(onSharedPreferenceChangeListener!=null)
		{
			setSharedListener(preferenceFragment, onSharedPreferenceChangeListener);
			preferenceFragment.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		}
	}

	@Override
	public void unBindCurrentListener(PreferenceFragment preferenceFragment)
	{
		// Unregisters only a listener that bindCurrentListener stored for this fragment's hash
		// code; calling unbind without an earlier bind does nothing.
		SharedPreferences.OnSharedPreferenceChangeListener sharedListener = getSharedPreferencesListener(preferenceFragment);
		if(sharedListener !=null) {
			removeSharedListener(preferenceFragment);
			preferenceFragment.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(sharedListener);
		}
	}

	@Override
	public long getLicenseTimeoutDateAsLong()
	{
		String key = getString(R.string.licenseTimeout_key);
		// Returns 0L when no license timeout is stored.
		return appPrefs.getLong( key, 0L);
	}

	@Override
	public boolean storeLicenseTimeOutDateAsLong(long lockLongDateTimeOut)
	{
		String key = getString(R.string.licenseTimeout_key);
		return appPrefs.edit().putLong( key, lockLongDateTimeOut).commit();
	}

	/**
	 * Zwraca limit pobieranych konwersacji
	 *
	 * @return
	 */
	@Override
	public int getConversationDownloadCountLimit() {
		String key = getString(R.string.slConversationDownloadCountLimitDebug_key);
		// Falls back to the index-0 limit parsed in the constructor.
		return debugPrefs.getInt(key, conversationDownloadLimit);
	}

	private final int conversationDownloadLimit;

	/**
	 * zwraca limit obsludiwanych profili zdefiniowany w opcjach
	 *
	 * @param notSubType podtyp notyfikacji profilu
	 */
	@Override
	public int getProfileNotificationsCountLimit(int notSubType) {
		int keyId;
		// Subtype 2 selects the "others" key and 3 the "all" key; any other value, including 1 and
		// 0, selects the "own" key.
		switch (notSubType) {
			case 2:
				keyId = R.string.slProfileNotificationsOthers_countLimit_key;
				break;
			case 3:
				keyId = R.string.slProfileNotificationsAll_countLimit_key;
				break;
			default:
				keyId = R.string.slProfileNotificationsOwn_countLimit_key;
				break;
		}
		String key = getString(keyId);
		int anInt = accessibilityPrefs.getInt(key, profileNotificationsLimit);
		// The stored or default int passes through convertNegativeIntLimitParameter before it is
		// returned.
		return UtilsManipulation.convertNegativeIntLimitParameter(anInt);
	}

	private final int profileNotificationsLimit;

	private final int friendListTimeout;

	private boolean removeDebugUnlockCode()
	{
		String key = getString(R.string.etDebugUnlockCode_key);
		return debugPrefs.edit().remove(key).commit();
	}

	private boolean setFirstStartFlag(Context context, boolean flagUtilized, Integer userId) {
		getLogger().debug("Saving flag to shared preferences to file: {}.xml",
				appSettingsFileName);
		// Goes through context.getResources instead of getString, so the passed context must be
		// non-null.
		String key = context.getResources()
				.getString(R.string.firstTimeFlag_key);
		String keyName;
		if (userId != null) {
			// Per-user keys append "_user_id-" and the id; for example, user 42 gives
			// "<firstTimeFlag key>_user_id-42". A null userId uses the plain app-wide key.
			keyName = key + "_user_id-" + userId;
		} else {
			keyName = key;
		}
		SharedPreferences.Editor edit = appPrefs.edit();
		edit.putBoolean(keyName, flagUtilized);
		return edit.commit();
	}

	/**
	 * Ustawia flagę pierwszego uruchomienia aplikacji dla wybranego
	 * użytkownika
	 * 
	 * @param userId
	 *            id użytkownika
	 * @return flagę ustawienia
	 */
	public boolean setFirstTimeFlagForUser(Context context, int userId) {
		return setFirstStartFlag(context, false, userId);
	}

	

	/**
	 * Zwraca czy można uruchamiać serwis na podstawie pierwszego uruchomienia
	 * aplikacji dla wybranego użytkownika
	 * 
	 * @param context
	 *            context
	 * @param id
	 *            id użytkownika
	 * @return czy można uruchamiać serwis
	 */
	public boolean consumeFirstStartFlagForUserId(Context context, Integer id) {
		// Builds the same per-user key as setFirstStartFlag; a null id gives a key ending in
		// "_user_id-null".
		String key = context
				.getResources()
				.getString(R.string.firstTimeFlag_key)
				+ "_user_id-" + id;
		boolean serviceFlag;
		// An absent or true flag returns false without writing anything. A stored false is flipped
		// to true and the commit result is returned. Example: after setFirstTimeFlagForUser(ctx,
		// 7), the first call returns true and the second returns false.
		if (appPrefs.getBoolean(key, true) == true) {
			serviceFlag = false;
		} else {
			SharedPreferences.Editor edit = appPrefs.edit();
			edit.putBoolean(key, true);
			serviceFlag = edit.commit();
		}
		return serviceFlag;
	}

	/**
	 * Zwraca poziom debugowania
	 *
	 * @return czy debugowanie jest włączone
	 */
	public boolean getPreferenceDebugLevel() {
		String key = getString(R.string.cbEnableDebug_key);
		// Falls back to the resource default read in the constructor.
		return debugPrefs.getBoolean(key, debugDefault);

	}

	private void setStrictDeath()
	{
		StackTraceInfo.enableStrictDeath(isPreferenceTraceEnabled());
	}
	/**
	 * Sprawdza czy ustawiony jest tryb trace
	 * 
	 * @return
	 */
	public boolean isPreferenceTraceEnabled() {
		String keyTrace = getString(R.string.cbEnableTrace_key);
		return debugPrefs.getBoolean(keyTrace, false);
	}

	@Override
	public boolean isSetPhpDebugCookiesPreferenceEnabled() {
		// Uses a literal key instead of a string resource.
		String keyTrace = "sp_php_cookie_key";
		return debugPrefs.getBoolean(keyTrace, false);
	}

	/**
	 * Sprawdza czy ustawiony jest tryb debug
	 *
	 * @return	ustawienie opcji debugu
	 */
	@Override
	public boolean getPreferenceExplicitDebugLevel() {
		String key = getString(R.string.cbEnableExplicitDebug_key);
		return debugPrefs.getBoolean(key, false);
	}

	Level getLogLevel()
	{
		// Trace takes priority over debug: trace on gives TRACE, otherwise the debug checkbox
		// gives DEBUG, otherwise INFO.
		return isPreferenceTraceEnabled() ? Level.TRACE : getPreferenceDebugLevel() ?  Level.DEBUG: Level.INFO;
	}

	/**
	 * Sprawdza czy ustawiony jest tryb debug oraz trace
	 *
	 * @return
	 */
	public Level setDebugLevel(boolean isInDebugMode) {
		getLogger().info("Setting debug level corresponding to selected option...");
		if(isInDebugMode) getLogger().info("... we are in debug mode so discarding debug level will set to debug level...");
		else
			getLogger().info("... checking stored option for debug level...");
		// In debug mode the stored options are skipped and DEBUG is forced, even when trace is
		// stored. The switch below only logs the chosen level.
		Level level = isInDebugMode ? Level.DEBUG : getLogLevel();
		switch (level.toInt()){
			case Level.TRACE_INT:
				getLogger().info("... trace level was requested! Setting Logger level to TRACE");
				getLogger().warn("WARNING - THIS MEAN FULL DEBUG MESSAGE OUTPUT TO LOGCAT AND APPENDER!!!");
				break;
			case Level.DEBUG_INT:
				getLogger().info("... trace level is not requested Setting Logger level to DEBUG");
				break;
			case Level.INFO_INT:
				getLogger().info("... debugging option is disabled. Setting Logger level to INFO");
				getLogger().warn("THIS MEAN NO DEBUG MESSAGE OUTPUT TO LOGCAT OR APPENDER");
				break;
			default:
				break;
		}
		getLogger().info("Setting applying strict debug level option...");
		// Pushes the explicit-debug flag to the HTTP client, FragmentManager and DLogger before
		// the root logger level is applied.
		boolean debugEnabled = getPreferenceExplicitDebugLevel();
		onStrictDebugEnabled(debugEnabled);
		getLogger().setLevel(level);
		return level;
	}

	/**
	 * Zwraca wyłączny stan czekania na debbuger w deklaracji na itemie
	 * preferencji
	 *
	 * @return wyłączny stan czekania na debbuger
	 */
	private boolean getWaitForDebugger() {
		getLogger().debug("Returning wait for debugger shared preference...");
		String key = getString(R.string.cbDebugWaitForDebugger_key);
		// Uses the waitForDebugger field as the fallback when nothing is stored.
		return debugPrefs.getBoolean(key, waitForDebugger);

	}

	/**
	 * Ustawia flagę waitForDebugger. Jeżeli aplikacja jest w trybie debug i
	 * ustawiona jest opcja czekania na debugger
	 * 
	 * @return czy czekać na debugger
	 */
	public boolean setWaitForDebuggerFlag() {
		String disabled = "DISABLED";
		String enabled = "ENABLED";
		getLogger().debug("Setting wait for debugger flag base on preferences...");
		boolean setWaitForDebugger = false;
		getLogger().debug(
				"-checking wait for debugger option in shared preferences...");
		setWaitForDebugger = getWaitForDebugger();
		getLogger().debug("-wait for debugger option is {}.",
				setWaitForDebugger ? enabled : disabled);
		getLogger().debug(
				"-checking debug level to corresponding shared preferences...");
		// The wait option is passed as isInDebugMode, so enabling it forces DEBUG level. Example:
		// option true gives DEBUG, which passes isGreaterOrEqual(DEBUG), so true is returned;
		// option false returns false.
		Level debugLevel = setDebugLevel(setWaitForDebugger);
		getLogger().debug("-debugging level is {}.", debugLevel.levelStr);
		if (setWaitForDebugger == true && debugLevel != null
				&& debugLevel.isGreaterOrEqual(Level.DEBUG)) {
			getLogger().debug("-setting WAIT FOR DEBUGGER TO ON!");
		} else {
			getLogger().debug("-setting wait for debugger is CANCELED!");
			setWaitForDebugger = false;
		}
		return setWaitForDebugger;
	}

	/**
	 * Domyślne wartości dodatkowego pola logowania
	 */
	private static final String USER_ADD_FIELD_NAME_DEFAULT = "val2";
	/**
	 * Fallback delimiter that getAddLoginFieldValueDelim returns when nothing has been saved.
	 */
	private static final String USER_ADD_FIELD_PARAM_DELIM_DEFAULT = "hrsxcvaqr1ib8slcxmalzas321";



	
	@Override
	public String getDeviceSupportedGuiLang() {
		String result;
		String deviceLang = getDeviceSafe().getDeviceLang();
		// A null language is treated as "en". Only "pl" and "en" pass through; for example, "de"
		// becomes "en".
		if(deviceLang == null) deviceLang = "en";
		switch (deviceLang){
			case "pl":
			case "en":	result = deviceLang;
						break;
			default:	result = "en";
		}
		return result;
	}

	@Override
	public String getUserContentLangOrDefaultSupported() {
		String key = getString(R.string.user_selected_content_language_key);
		String userContentLang = appPrefs.getString(key,"device");
		// The stored marker "device" means "follow the device", resolved through
		// getDeviceSupportedGuiLang. Any other stored value is returned unchanged, without
		// checking it against the supported list.
		if(userContentLang.equals("device")) {
			userContentLang = getDeviceSupportedGuiLang();
		}
		return userContentLang;
	}

	public String getUserGuiLangOrDefaultSupported() {
		String key = getString(R.string.user_selected_gui_language_key);
		// Same rule as the content language, but under the GUI language key.
		String userGuiLang = appPrefs.getString(key,"device");
		if(userGuiLang.equals("device"))
		{
			userGuiLang = getDeviceSupportedGuiLang();
		}
		return userGuiLang;
	}

	@Override
	public void cleanupPreferences() {
		cleanupVirtualAccountPrefData();
	}

	private void cleanupVirtualAccountPrefData()
	{
		// All four account keys are removed in one commit. Nothing happens if the account
		// preferences were never bound.
		if(	virtualCurrencyPrefs !=null ) {
			String vDomainKey = getString(R.string.virtualCurrencyAccountUserDomain_key);
			String vPasswordKey = getString(R.string.ecoins_account_user_data_password_key);
			String vUserKey = getString(R.string.ecoins_account_user_data_login_key);
			String vTierKey = getString(R.string.virtualCurrencyAccountUserTier_key);
			virtualCurrencyPrefs.edit()
					.remove(vDomainKey)
					.remove(vPasswordKey)
					.remove(vUserKey)
					.remove(vTierKey)
					.commit();
		}
	}

	// CHANGELOGS
	private Map<String,String> changelog;

	@Override
	public boolean loadLastStoredChangelog() {
		Context appContext = getContext();
		ObjectStore<HashMap<String,String>> changeLogStoreControl = new ObjectStore<>(appContext);
		// The stored object is cast unchecked to a map. A missing entry leaves changelog null, so
		// the return value tells whether a changelog was loaded.
		changelog = (Map<String, String> )changeLogStoreControl.readObjectData( USER_MESSAGE_KEY );
		return changelog!=null;
	}

	@Override
	public boolean deleteStoredChangelog() {
		Context appContext = getContext();
		// deleting store
		boolean isDeleteOp = new ObjectStore<HashMap<String,String>>(appContext).delete(USER_MESSAGE_KEY);
		if(!isDeleteOp) {
			getLogger().error("Settings:showChangelogOnNextStart() {} delete failed!", USER_MESSAGE_KEY);
		}else{
			if(isStrictDebugEnabled())
			{
				getLogger().info("Settings:showChangelogOnNextStart() {} successful removed", USER_MESSAGE_KEY);
			}
		}
		// nullify original
		changelog = null;
		// changelog has already been nulled above, whether or not the delete succeeded; only the
		// return value reports the result.
		return isDeleteOp;
	}

	public Map<String,String> getOriginalChangelog() {
		return changelog;
	}

	@Override
	public IUserMessage getUserMessage(String userLangOrDefault) {
		// Uses the in-memory changelog, so loadLastStoredChangelog or storeChangelog must have run
		// first; otherwise UserMessage2.parseFrom receives null.
		return getUserMessage(changelog, userLangOrDefault);
	}

	@Override
	public IUserMessage getUserMessage(Map<String, String> msgData, String userLangOrDefault) {
		return UserMessage2.parseFrom(msgData,userLangOrDefault);
	}

	@Override
	public boolean storeChangelog(Map<String, String> changelogMap) {
		// The in-memory copy is replaced before saving, so it stays set even when the save fails.
		// Success is judged only by ObjectStore.hasError after the save.
		changelog = changelogMap;
		Context appContext = getContext();
		ObjectStore<Map<String,String>> hashMapStateControl = new ObjectStore<>(appContext);
		hashMapStateControl.saveData(getOriginalChangelog(), USER_MESSAGE_KEY);
		boolean isStoreOp = !hashMapStateControl.hasError();
		if(isStrictDebugEnabled()) {
			if (isStoreOp) {
				getLogger().info("Settings:showChangelogOnNextStart() {} saved for next start", USER_MESSAGE_KEY);
			} else {
				getLogger().warn("Settings:showChangelogOnNextStart() {} save failed error:", USER_MESSAGE_KEY, hashMapStateControl.getErrorCode());
			}
		}
		return isStoreOp;
	}

	@Override
	public int[] getSafeEnabledPreferenceHeaderList() {
		// Returns an empty array rather than null when no list has been set.
		return enabledHeaderIds!=null ? enabledHeaderIds : new int[0];
	}

	@Override
	public void setEnabledPreferenceHeaderList(int[] enabledHeaderList) {
		this.enabledHeaderIds = enabledHeaderList;
	}

	private int[] enabledHeaderIds;

	public boolean isAppActivationAdvertPacketValid() {
		// Relies on an app activation already being set on the application, which
		// settleAppActivation does during boot.
		return getApplicationSafe().getAppActivation().isValidAdvertPacket();
	}

	private boolean initialized;

	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void onInitialized() {
	}

	@Override
	public void requestDeinitializedState() {
		// Hands this instance and its base-class name to Settings.
		Settings.requestDeinitializedState(getName(), this);
	}

	@Override
	public String getReplacedDownloadLink(Context context) {
		// The final argument picks the link kind: across these methods 1 is the download link, 2
		// the Play link and 3 the Amazon link, always looked up under "default" for the current
		// variant.
		return Classes.getInstance().getReplacedVariantDownloadLink("default", getVariantWithVersion(),1);
	}

	@Override
	public String getReplacedPlayLink(Context context) {
		return Classes.getInstance().getReplacedVariantDownloadLink("default", getVariantWithVersion(),2);
	}

	@Override
	public String getDownloadLink(Context context) {
		return Classes.getInstance().getDownloadLink("default", getVariantWithVersion(),1);
	}

	@Override
	public String getPlayLink(Context context) {
		return Classes.getInstance().getDownloadLink("default", getVariantWithVersion(),2);
	}

	@Override
	public String getAmazonLink(Context context) {
		return Classes.getInstance().getDownloadLink("default", getVariantWithVersion(),3);
	}

	@Override
	public boolean setNotificationServiceWorkingFlag(boolean notificationServiceWorking) {
		String key = getString(R.string.sp_notification_service_is_working_flag_key);
		return notificationPrefs.edit().putBoolean( key, notificationServiceWorking ).commit();
	}

	public boolean getNotificationServiceWorkingFlag() {
		String key = getString(R.string.sp_notification_service_is_working_flag_key);
		return notificationPrefs.getBoolean(key, false);
	}

	@Override
	public void onStrictDebugEnabled(boolean enabled) {
		getLogger().info("Settings:onStrictDebugEnabled({}) applying",enabled);
		// Applies the same flag to three places: HTTP client logging, FragmentManager debug
		// logging and DLogger's own strict flag.
		HttpBaseClient.setStrictDebugEnabled(enabled);
		FragmentManager.enableDebugLogging(enabled);
		DLogger.get().setStrictDebugEnabled(enabled);
	}

	@Override
	public Preference.OnPreferenceClickListener getOnResetPreferencesClickListener() {
		return _onResetPreferenceClickListener;
	}

	// reset button on debug / preference click listener
	public Preference.OnPreferenceClickListener _onResetPreferenceClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			getLogger()
					.trace("Calling {} in {} ",
							StackTraceInfo.getCurrentMethodName(),
							StackTraceInfo.getCurrentClassName());
			getLogger().trace("Resetting preferences...");
			setDefaultPreferences(getContext(),true);
			return false;
		}
	};

	@Override
	public boolean isFirebaseFrameworkEnabled() {
		return isFrameworkEnabled("firebase");
	}

	@Override
	public boolean isPermissionFrameworkEnabled() {
		return isFrameworkEnabled("permissions");
	}

	@Override
	public boolean isSettingsFrameworkEnabled() {
		return isFrameworkEnabled("settings");
	}

	protected boolean isFrameworkEnabled( @SettingsScopes String frameworkName )
	{
		String key = getString(R.string.pref_enable_frameworks_key);
		// With no stored set, every framework counts as enabled. A stored set enables only the
		// names it lists, so {"firebase"} gives firebase true and permissions false, and an empty
		// set disables all of them.
		Set<String> preferencesString = debugPrefs.getStringSet(key, null);
		if(preferencesString!=null){
			for (String name : preferencesString) {
				if(name!=null && name.equals(frameworkName)){
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Pobiera nazwę dodatokowego
	 *
	 * logowania
	 * @return nazwa pola
	 */
	@Override
	public String getAddLoginFieldName() {
		String key = getString(R.string.user_add_field_name_key);
		// Falls back to the constant field name when none has been saved.
		return userPrefs.getString(key, USER_ADD_FIELD_NAME_DEFAULT);
	}

	/**
	 * zwraca delimiter pola dodatkowego
	 *
	 * logowanie
	 * @return pole
	 */
	@Override
	public String getAddLoginFieldValueDelim() {
		String key = getString(R.string.user_add_field_param_delim_key);
		// Falls back to the constant delimiter when none has been saved.
		return userPrefs.getString(key, USER_ADD_FIELD_PARAM_DELIM_DEFAULT);
	}

	/**
	 * Zapisuje nazwę dodatkowego
	 *
	 * logowania
	 *
	 * @param fieldName nazwa pola
	 * @return czy zapisano
	 */
	@Override
	public boolean saveAddLoginFieldName(String fieldName) {
		String key = getString(R.string.user_add_field_name_key);
		return userPrefs.edit().putString(key, fieldName).commit();
	}

	/**
	 * Zapisuje wartość dodatkowego
	 *
	 * logowania
	 *
	 * @param delimValue wartosc
	 * @return czy zapisano
	 */
	@Override
	public boolean saveAddLoginFieldValueDelim(String delimValue) {
		String key = getString(R.string.user_add_field_param_delim_key);
		return userPrefs.edit().putString(key, delimValue).commit();
	}

	@Override
	public int getComponentVisibility(int componentId) {
		return Classes.getInstance().getComponentVisibility(componentId);
	}

	@Override
	public boolean isComponentEnabled(int componentId) {
		return Classes.getInstance().isComponentEnabled(componentId);
	}

	/**
	 * Theme ids allowed by resolveThemeExist. The getter returns this same array, so a caller that
	 * changes it changes which themes are accepted.
	 */
	private int[] enabledThemeIds = new int[]{0, 4};

	public int[] getEnabledThemeIds() {
		return enabledThemeIds;
	}

	@Override
	public Map<Integer, String> getEnabledThemes() {
		// Names that cannot be resolved come back as null from resolveThemeName and are dropped
		// here, so only ids with a name appear in the result.
		return getNonNullMap(resolveEnabledThemeNames(getContext(),
				getEnabledThemeIds()));
	}

	private Map<Integer, String> getNonNullMap(Map<Integer, String> integerStringMap) {
		Map<Integer, String> integerStringMapNonNull = new HashMap<>();
		// Copies only entries whose key and value are both non-null into a new map; the input map
		// is left as is.
		for (Map.Entry<Integer, String> next : integerStringMap.entrySet()) {
			String value = next.getValue();
			Integer key = next.getKey();
			if (key != null && value != null) {
				integerStringMapNonNull.put(key, value);
			}
		}
		return integerStringMapNonNull;
	}

	private ITheme theme;

	@Override
	public ITheme getTheme() {
		return theme;
	}

	public static String resolveThemeName(Context context, int themeId) {
		String name = null;
		int slTheme = R.array.slTheme_entries;
		String[] themeNames=context!=null ? context.getResources().getStringArray(slTheme) : null;
		// The id is used as an index into the theme name array. It returns null when there is no
		// context or the id is past the end of the array.
		return themeNames!=null && themeNames.length > themeId ? themeNames[themeId] : name;
	}

	public Map<Integer, String> resolveEnabledThemeNames(Context context,
														 int[] enabledThemeIds) {
		Map<Integer, String> themesMap = new HashMap<>();
		if (enabledThemeIds != null) {
			for (int enabledTheme : enabledThemeIds) {
				String themeName = resolveThemeName(context, enabledTheme);
				// Each id is stored even when its name is null; getNonNullMap filters those
				// entries out afterwards.
				themesMap.put(enabledTheme, themeName);
			}
		}
		return themesMap;
	}

	/**
	 * Ustawia ustaloną wartość motywu
	 *
	 * @param context
	 */
	@Override
	public boolean setTheme(Context context, String theme) {
		getLogger().info("Settings:setTheme() will try set THEME to {}",theme);
		boolean setOk;
		try {
			// The theme string is parsed to an int, with 0 when unparsable, and then checked
			// against the enabled ids. Example: "4" stays 4 and is enabled; "2" is not enabled, so
			// it falls back to 0.
			int themeId = resolveThemeId(theme);
			// A theme supplied by Classes for this id takes precedence over the built-in theme
			// classes below.
			if(Classes.getInstance().hasTheme(themeId))
			{
				ITheme themeClassTheme = Classes.getInstance().getTheme(themeId);
				this.theme = applyTheme(context, themeClassTheme,true);
			}
			else
			{
				// Ids without a theme from Classes map to built-in themes; 0 and any unmatched id
				// get BlueTheme.
				switch (themeId)
				{
					case 1: 	this.theme = applyTheme(context, new DefaultTheme(context), true);
					break;
					case 2: 	this.theme = applyTheme(context, new PurpleTheme2(context), true);
					break;
					case 3: 	this.theme = applyTheme(context, new GreenTheme(context), true);
					break;
					case 4: 	this.theme = applyTheme(context, new DefaultCephTheme(context), true);
					break;
					case 5: 	this.theme = applyTheme(context, new PurpleTheme(context), true);
					break;
					case 0:
					default:	this.theme = applyTheme(context, new BlueTheme(context), true);
				}
			}
			setOk = true;
		} catch (Exception e) {
			getLogger().error(e.getMessage());
			setOk = false;
		}
		// Success also requires a non-null theme afterwards, so applyTheme receiving a null theme
		// from Classes counts as failure.
		if(!(setOk && this.theme!=null)){
			setOk = false;
		}else{
			setOk = true;
		}
		getLogger().info("Settings:setTheme() to {} {}!", theme, setOk ? "successful" : "failed");
		return setOk;
	}

	private int resolveThemeId(String theme) {
		int id = UtilsInt.string2Int(theme, 0);
		id = resolveThemeExist(id, 0);
		return id;
	}

	private int resolveThemeExist(int themeId, int defaultThemeId)
			throws IllegalStateException {
		// Both flags are gathered in a single pass over the enabled ids.
		boolean themeIdExist = false;
		boolean defaultThemeExist = false;
		int[] enabledThemeIds = getEnabledThemeIds();
		if (enabledThemeIds != null) {
			for (int enabledThemeId : enabledThemeIds) {
				if (enabledThemeId == themeId) {
					themeIdExist = true;
				}
				if (enabledThemeId == defaultThemeId) {
					defaultThemeExist = true;
				}
			}
		}
		// The requested id is returned if enabled, otherwise the default if enabled, otherwise an
		// exception is thrown. With ids {0, 4}, a request for 3 returns 0.
		if (!themeIdExist) {
			if (!defaultThemeExist) {
				throw new IllegalStateException("ThemeId: " + themeId
						+ " is not enabled! Default theme id :"
						+ defaultThemeId
						+ " is not enabled!");
			} else {
				themeId = defaultThemeId;
			}
		}
		return themeId;
	}

	/**
	 * Ustawia rozmiar czcionki motywu na podstawie ustawień
	 *
	 * @param iTheme
	 * 			theme instance
	 * @param applyTextSize
	 * 			ustawienie z przeskalowaniem do definiowanego w ustawieniach
	 *          rozmiaru czcionki
	 * @return motyw
	 */
	private ITheme applyTheme(final Context context, ITheme iTheme,
								 boolean applyTextSize) {
		getLogger().info("Initializing THEME id: {} progress...");
		if (iTheme != null) {
			// Reads the stored text size, or 14 when none is usable, and converts it through
			// ExtDrawable.pxToSp before setting it on the theme.
			float textSize = ExtDrawable.pxToSp(getDefaultTextSize(), context);
			iTheme.setTextSize(textSize);
			// get drawables for text
			// trzeci kolor
			IExtDrawable ex3 = iTheme.getThirdExDrawable()!=null ? iTheme.getThirdExDrawable().getBoundedExDrawable() : null;
			// czwarty kolor
			IExtDrawable ex4 = iTheme.getForthExDrawable()!=null ? iTheme.getForthExDrawable().getBoundedExDrawable() : null;
			// text size - mem drawables
			if (applyTextSize) {
				if(ex4!=null)
					ex4.setTextSize(context, textSize,false);
				if(ex3!=null)
					ex3.setTextSize(context, textSize,false);
			}
		}
		return iTheme;
	}

	public boolean checkFirstStartFlagExist() {
		String key = getString(R.string.firstTimeFlag_key);
		// Returns true when the first-start key is absent, which is the case until
		// setDefaultPreferences has run with reset set to false.
		return !appPrefs.contains(key);
	}

	@Override
	public boolean isProfileButtonDrawerEnabled() {
		String key = getString(R.string.spEnableProfileButtonPanel_key);
		Context context = getContext();
		// The default is read from resources on every call instead of being cached in the
		// constructor.
		boolean defEnabled = context.getResources().getBoolean(R.bool.spEnableProfileButtonPanel_default);
		return appPrefs.getBoolean(key, defEnabled);
	}

	@Override
	public String getPreferenceFileName(@PreferenceFileIds int preference) {
		String fileName;
		// Ids 1 to 10 map to settings files. Id 6 maps to an empty name here and to null in
		// getSharedPreferenceForName, and any other id throws MessageException. The cookies and
		// activation files have no id.
		switch(preference)
		{
			case 1:			fileName = appSettingsFileName;
				break;
			case 2:			fileName = appUserSettingsFileName;
				break;
			case 3:		fileName = avatarSettingsFileName;
				break;
			case 4:		fileName = virtualCurrencyAccountSettingsFileName;
				break;
			case 5:	fileName = notificationSettingsFileName;
				break;
			case 6:		fileName = "";
				break;
			case 7:	fileName = accessibilitySettingsFileName;
				break;
			case 8:	fileName =  appearanceSettingsFileName;
				break;
			case 9:	fileName =  agreementsSettingsFileName;
				break;
			case 10:			fileName = debugSettingsFileName;
				break;
			default:			throw new MessageException("Cant return file name for preference id: "+preference);
		}
		return fileName;
	}

	@Override
	public SharedPreferences getSharedPreferenceForName(@PreferenceFileIds int preference)
	{
		SharedPreferences shPref;
		// Uses the same id mapping as getPreferenceFileName, so the same id names the file and its
		// open instance.
		switch(preference)
		{
			case 1:			shPref = appPrefs;
									break;
			case 2:			shPref = userPrefs;
				break;
			case 3:		shPref = avatarPrefs;
				break;
			case 4:		shPref = virtualCurrencyPrefs;
				break;
			case 5:	shPref = notificationPrefs;
				break;
			case 6:		shPref = null;
				break;
			case 7:	shPref = accessibilityPrefs;
				break;
			case 8:	shPref =  appearancePrefs;
				break;
			case 9:	shPref =  agreementsPrefs;
				break;
			case 10:			shPref = debugPrefs;
				break;
			default:			throw new MessageException("Cant return shared preference for id: "+preference);
		}
		return shPref;
	}

	@Override
	public Class<? extends PreferenceActivity> getPreferenceActivityClassName( @PreferenceActivityKind int forClassId ) {

		// Only id 1 is supported; every other id throws MessageException.
		switch (forClassId){
			case 1: 	return  SettingsPreferenceActivity.class;
			default:		throw new MessageException("Cant return preference activity class for id: "+forClassId);
		}

	}

	/**
	 * Pobiera interwał AlarmReceiver na podstawie ustawień
	 * aplikacji
	 *
	 * @return interwał
	 */
	@Override
	public int getAlarmReceiverInterval() {
		String key = getString( R.string.slAlarmReceiverInterval_key);
		// Parses the stored interval; a value that is not numeric throws NumberFormatException.
		return Integer.parseInt(appPrefs.getString(key, alarmReceiverIntervalDefault));
	}

	/**
	 * Ustawia interwał AlarmReceiver
	 *
	 * @param interval
	 *            wartość nowego interwału
	 * @return flagę ustawienia
	 */
	public boolean setAlarmReceiverInterval(String interval) {
		String key = getString(R.string.slAlarmReceiverInterval_key);
		return appPrefs.edit().putString(key, interval).commit();
	}

	/**
	 * Przywraca domyślny interwał uruchamiania AlarmReceiver
	 *
	 * @return flagę ustawienia
	 */
	public boolean setDefaultAlarmReceiverInterval() {
		// Restores the index-3 interval captured in the constructor.
		return setAlarmReceiverInterval(alarmReceiverIntervalDefault);
	}

	@Override
	public boolean getPushNewMessagesState()
	{
		String key = getString( R.string.cbShowNewMessagesPush_key);
		// These notification toggles default to true when no value is stored.
		return notificationPrefs.getBoolean(key, true);
	}

	@Override
	public boolean getAppNewMessagesState() {
		String key = getString( R.string.cbShowNewMessagesApp_key);
		return notificationPrefs.getBoolean(key, true);
	}

	@Override
	public boolean getPushNotificationState() {
		String key = getString( R.string.cbShowNewNotificationsPush_key);
		return notificationPrefs.getBoolean(key, true);
	}

	@Override
	public boolean getConversationStackFromBottom()
	{
		String key = getString(R.string.spAppPrefsAdvancedMailConversationGravity_key);
		return appPrefs.getBoolean(key, conversationGravityDefault);
	}

	private final String alarmReceiverIntervalDefault;

	@Override
	public int[][] getACL_DEF() {
		// Returns the static array itself, so callers who change it change the definitions for
		// every instance.
		return aclDefinitions;
	}

	// app opts
	private boolean forcedLogOutNotificationDefault;
	public boolean getNotificationAboutForcedLogOut()
	{
		String key = getString(R.string.cb_NotificationAboutForcedLogOut_key	);
		// Falls back to the forcedLogOutNotificationDefault field when nothing is stored.
		return userPrefs.getBoolean(key,forcedLogOutNotificationDefault);
	}

	private boolean allowDownloadBeforeShowDefault;
	@Override
	public boolean allowDownloadBeforeShow()
	{
		String key = getString(R.string.cbAllowDownloadBeforeShow_key);
		// Reads from the user file, falling back to the default taken from resources in the
		// constructor.
		return userPrefs.getBoolean(key,allowDownloadBeforeShowDefault);
	}

	private final boolean notificationServiceEnabled;
	public boolean isNotificationServiceEnabled()
	{
		String key = getString(R.string.cbNotificationServiceEnabled_key);
		// Reads from the notification file, while the other service flags below are read from
		// appPrefs.
		return notificationPrefs.getBoolean(key, notificationServiceEnabled);
	}

	private final boolean parseUserProfileServiceEnabled;
	public boolean isParseUserProfileServiceEnabled()
	{
		String key = getString( R.string.cbParseUserProfileServiceEnabled_key );
		return appPrefs.getBoolean(key,parseUserProfileServiceEnabled);
	}



	private final boolean conversationServiceEnabled;
	public boolean isConversationServiceEnabled()
	{
		String key = getString( R.string.cbConversationServiceEnabled_key);
		return appPrefs.getBoolean(key, conversationServiceEnabled);
	}

	private final boolean unreadMessagesServiceEnabled;
	public boolean isUnreadMessagesServiceEnabled() {
		String key = getString( R.string.cbUnreadMessageServiceEnabled_key);
		return appPrefs.getBoolean(key, unreadMessagesServiceEnabled);
	}

	private boolean autoCheckUserOnlineDefault;
	@Override
	public boolean isAutoConversationRemoteStatusCheckEnabled()
	{
		String key = getString( R.string.spAutoCheckUserOnline_key);
		return userPrefs.getBoolean(key,autoCheckUserOnlineDefault);
	}

	private boolean conversationGravityDefault;

	@Override
	public boolean isFirstSync(boolean setFlag) {
		String key = "first_mail_sync";
		// Returns true until a call passes setFlag as true. That call still returns true but
		// writes false, so later calls return false. The commit result is not checked.
		boolean isFirstSync =  appPrefs.getBoolean(key, true);
		if(setFlag){
			appPrefs.edit().putBoolean(key, false).commit();
		}
		return isFirstSync;
	}

	private boolean newVersionCheckDefault;

	@Override
	public boolean isAllowNumberPickerFocusableEnabled() {
		String key = getString(R.string.spAppAppearanceAllowInputInNumberPicker_key);
		Resources resources = getContext().getResources();
		boolean defaultVal = resources.getBoolean(R.bool.spAppAppearanceAllowInputInNumberPicker_default);
		// The default comes from resources on each call.
		return appearancePrefs.getBoolean(key,defaultVal);
	}

	@Override
	public boolean shouldForceReadMessagesFromServer() {
		String key = getString(R.string.spApplicationDefaultForceMessagesDownload_key);
		// Reads the resource default on each call and uses it only when no value is stored.
		boolean defValue = getContext().getResources().getBoolean(R.bool.spApplicationDefaultForceMessagesDownload_default);
		return appPrefs.getBoolean(key, defValue);
	}

	public boolean setRememberMe(boolean autoLoginEnabled) {
		String key = getString(R.string.cb_RememberMe_key);
		return userPrefs.edit().putBoolean(key, autoLoginEnabled).commit();
	}

	@Override
	public boolean getNotificationAboutAppActions() {
		String key = getString(R.string.spAppPrefsActionsInfo_key);
		return notificationPrefs.getBoolean(key, false);
	}

	private boolean waitForDebugger;
	@Override
	public boolean isAppNewVersionCheckingEnabled()
	{
		String key = getString(R.string.spCheckForNewAppVersion_key);
		return appPrefs.getBoolean(key,newVersionCheckDefault);
	}

	/**
	 * Used as the fallback rate when none is stored in the accessibility file.
	 */
	private int defaultRate = 10;
	private boolean userLimitCountDefault = true;

	@Override
	public int getDefaultRateValue()
	{
		String key = getString(R.string.slAccessibilityDefaultRate_key);
		return accessibilityPrefs.getInt(key, this.defaultRate);
	}

	@Override
	public boolean isDefaultRateEnabled()
	{
		String key = getString(R.string.spAccessibilityDefaultRate_key);
		boolean defaultValue = getContext().getResources().getBoolean(R.bool.spAccessibilityDefaultRate_default);
		return accessibilityPrefs.getBoolean(key,defaultValue);
	}

	private boolean reservedFlagI;
	private int reservedCounter;
	@Override
	public boolean getEnableUserLimitCount()
	{
		String key = getString(R.string.cbEnableUserLimitCount_key);
		return debugPrefs.getBoolean(key,userLimitCountDefault);
	}

	private String defaultUserLogin;

	private String defaultThemeId;

	/**
	 * Holds "unknown" until setVersionProperties runs; it becomes null if the application id has
	 * fewer than three segments.
	 */
	private String variantWithVersion = "unknown";
	private String versionString = "unknown";

	// USER_MESSAGES
	@Deprecated
	private final static String USER_MESSAGE_KEY = "messageToUserKey";

	/**
	 * Set in the constructor from a string resource and shared by getStoredUserLogin and
	 * setStoredUserLogin.
	 */
	public String USER_LOGIN_KEY;

	private int versionCode;
	private final String logTag = "ssTag";

	private boolean debugDefault;

	//shared preferences files names

	private String debugSettingsFileName = "debugSettings";

	/**
	 * These names are used to open the files in the constructor, as setDefaultValues targets and
	 * in getPreferenceFileName. Renaming one moves its data to a different file.
	 */
	private String appSettingsFileName = "appSettings";

	private String appUserSettingsFileName = "appUserSettings";

	private String notificationSettingsFileName = "notificationSettings";

	private String cookiesFileName = "cookies";

	private String accessibilitySettingsFileName = "accessibilitySettings";

	private String activationSettingsFileName = "activationSettings";

	private String avatarSettingsFileName = "avatarSettings";

	private String agreementsSettingsFileName = "agreementsSettings";
	
	private String appearanceSettingsFileName = "appearanceSettings";

	private String virtualCurrencyAccountSettingsFileName = "virtualCurrencyAccountSettings";

	// shared preferences instances

	private SharedPreferences debugPrefs;
	/**
	 * Each field is bound once in the constructor and read by the getters for its file.
	 */
	private SharedPreferences userPrefs;
	private SharedPreferences appPrefs;
    private SharedPreferences cookiesPrefs;
	private SharedPreferences notificationPrefs;
	private SharedPreferences accessibilityPrefs;
	private SharedPreferences activationPrefs;
	private SharedPreferences avatarPrefs;
	private SharedPreferences agreementsPrefs;
	private SharedPreferences appearancePrefs;
	private SharedPreferences virtualCurrencyPrefs;

	private final String userAgentDefault;

	/**
	 * Holds -1 until storeAppInstalledTransientInnNMillis parses a value; it is not written to any
	 * preferences file.
	 */
	private transient long installedMillis = -1;

	@Override
	public boolean storeAppInstalledTransientInnNMillis(String asMillisStr)
	{
		boolean result;
		try
		{
			// A string that fails to parse leaves the previous value in place and returns false.
			installedMillis = Long.parseLong(asMillisStr);
			result = true;
		}
		catch(Exception e)
		{
			getLogger().warn("Can't store app transient install millis.");
			result = false;
		}
		return result;
	}

	@Override
	public long getAppInstaledTransientMillis() {
		return installedMillis;
	}


	

	// -----------------------------------------
	// GETTERS /SETTERS

	@Override
	public String getProjectName(Context context) {
		// Splits the application id at dots and returns the segment at index 1, or null when there
		// are fewer than two segments.
		String[] splitApplicationId = UtilsManipulation.splitUsingIndex(BuildConfigHelper.getApplicationId(context),'.');
		return splitApplicationId !=null && splitApplicationId.length>1  ? splitApplicationId[1] : null;
	}

	private List<CaseInsensitiveString> projects = new ArrayList<CaseInsensitiveString>(){
		{ add(new CaseInsensitiveString("androiddatezone")); }
	};
	private String getProjectVariantWithVersion(Context context)
	{
		String split = null;
		String applicationId = BuildConfigHelper.getApplicationId(context);
		String[] splitApplicationId = UtilsManipulation.splitUsingIndex( applicationId, '.' );
		if(splitApplicationId != null ) {
			// With more than three segments, segments 2 and 3 are joined with a dot, so
			// "pl.x.pro.v1" gives "pro.v1". Exactly three segments give segment 2, and fewer give
			// null.
			if(splitApplicationId.length>3) split = splitApplicationId[2]+"."+splitApplicationId[3];
			else if(splitApplicationId.length>2) split = splitApplicationId[2];
		}
		return split;
	}

	public void setVersionProperties(Context context) {
		versionCode = BuildConfigHelper.getVersionCode(context);
		versionString = BuildConfigHelper.getVersionName(context);
		// Must run before the variant checks and link lookups, since they read these three fields.
		variantWithVersion = getProjectVariantWithVersion(context);
	}

	@Override
	public String getVariantWithVersion()
	{
		return variantWithVersion;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}
	@Override
	public String getVersionString() {
		return versionString;
	}

	/**
	 * Zwraca czy wersja beta. Podaje wartość <b>true</b>, jeżeli w nazwie wersji
	 * jest ciąg znaków <i>beta.v1</i>.
	 * 
	 * @return ustawienie wersji beta.
	 */
	public boolean isBeta() {
		// These checks search the version name, not the application-id variant stored in
		// variantWithVersion.
		return versionString.contains("beta.v1");
	}

	public boolean isLite()
	{
		return versionString.contains("lite.v1");
	}

	public boolean isStandard()
	{
		return versionString.contains("standard.v1") || versionString.contains("standard.v2");
	}

	public boolean isUncut(){
		return versionString.contains("uncut");
	}

	public boolean isPro()
	{
		return versionString.contains("pro.v1");
	}

	@Override
	public String getUnVersionedVariant()
	{
		// Checked in a fixed order: beta, uncut, standard, pro, lite. Both standard versions
		// report "standard.v1".
		return(isBeta() ? "beta.v1" :
				isUncut() ? "uncut" :
						isStandard() ? "standard.v1" :
								isPro() ? "pro.v1" :
										isLite() ? "lite.v1" : "unknown");
	}

	@Override
	public String getVersionVariantCode()
	{
		// Returns the first space-separated token; for example, "2.3 pro.v1" gives "2.3". A name
		// made only of spaces splits to an empty array and gives "-2".
		String[] versionAndVariant = versionString.split(" ");
		return versionAndVariant.length > 0 ? versionAndVariant[0]: String.valueOf(-2);
	}

	@Override
	public <P extends PreferenceActivity, F extends PreferenceFragment>  boolean openPreferenceActivityFragment(Context context, Class<P>
			someActivityClass, Class<F> someFragment, Bundle args, int defaultRequestCode) {
		boolean ok = false;
		if(context!=null) {

			// When a fragment class is given, PreferenceActivity extras tell the activity which
			// fragment to show and with which arguments. A null context or an
			// ActivityNotFoundException returns false.
			Intent settingsIntent =
					UtilsIntent.getAutoFinishNewTaskIntent(context, someActivityClass, defaultRequestCode);
			if (someFragment != null) {
				settingsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, someFragment.getName());
				settingsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
			}
			try {
				context.startActivity(settingsIntent);
				ok = true;
			} catch (ActivityNotFoundException n) {
				getLogger().error(n.getMessage());
			}
		}
		return ok;
	}

	@Override
	public boolean openSettings(Context context, int defaultRequestCode) {
		// Opens the activity for id 1 with no specific fragment.
		return openPreferenceActivityFragment(context,getPreferenceActivityClassName(1),null,null,defaultRequestCode);
	}

	@Override
	public <V> V get(String settingsKey, Class<V> propertyClass)
	{
		V property = null;
		// Only "SSLContext" is recognised. It is returned only when propertyClass is assignable
		// from the stored object's class; a null key maps to "unknown" and yields null.
		switch(ensureKey(settingsKey))
		{
			case "SSLContext":
				property = (V) getSSLContext();
				Class c = property!=null ? property.getClass() : null;
				if(propertyClass == null || c == null || (!propertyClass.isAssignableFrom(c) )) {
					property = null;
				}
				break;
		}
		return property;
	}

	private String ensureKey(String settingsKey) {
		return settingsKey == null ? "unknown" : settingsKey;
	}

	@Override
	public <V> boolean set(String settingsKey, V newValue)
	{
		// Stores nothing for any key and always reports false.
		return false;
	}

	/**
	 * Zwraca domyślny czas lokalnej listy przyjaciół
	 *
	 * @return czas ważności listy
	 */
	@Override
	public int getDefaultFriendListValidPeriod() {
		String key = getString(R.string.slFriendsListValidTime_key);
		// Returns -1 when no value is stored, not the index-5 timeout from the constructor.
		return accessibilityPrefs.getInt(key, -1);
	}

	@Override
	public int getLastStoredInstalledAppVersionCode() {
		// The -2 fallback marks "never stored", as distinct from any real version code.
		return appPrefs.getInt(STORED_VERSION_CODE_KEY, -2);
	}

	private final String STORED_VERSION_CODE_KEY = "stored_version_code_key";

	@Override
	public int getDefaultTextSize()
	{
		String key = getString(R.string.lpTextSize_key);
		String string = appearancePrefs.getString(key,null);
		// A stored numeric string becomes its int value; a result of Integer.MAX_VALUE, which
		// includes the case with nothing stored, becomes DEFAULT_TEXT_SIZE 14.
		int anInt = UtilsManipulation.convertNegativeStringLimitParameter( string );
		anInt = anInt == Integer.MAX_VALUE ? DEFAULT_TEXT_SIZE : anInt;
		return anInt;
	}

	/**
	 * Pobiera kod odblokowania aktywacji. Podaje pusty <b>String
	 * </b>, jeżeli kod nie został zapisany.
	 *
	 * @return kod odblokowania
	 */
	public String getUnlockCode() {
		String key = getString(R.string.etActivationUnlockCode_key);
		return activationPrefs.getString(key, "");
	}

	@Override
	public void activateUserPacket(IOnActivate iOnActivate, Map<Integer, ? extends IPacket> old_packet_map,
								   @IPacket.PacketCode int packetId, String unlockCode, String userName) {
			// Builds the request with type 1 and the caller's packet map, then starts it with
			// activate().
			new ActivationRequest(iOnActivate, 1, old_packet_map,
								packetId, unlockCode, userName).activate();
	}

	public boolean setShowMyAvatarFrom(int showMyAvatarFrom) {
		String key = getString( R.string.lpShowMyAvatarInAppFrom_key);
		// Stores the int directly in the avatar file.
		return avatarPrefs.edit().putInt( key, showMyAvatarFrom ).commit();
	}

	public boolean isSearchChildrenCorrectionEnabled() {
		String key = getString( R.string.spSearchChildrenCorrection_key);
		return accessibilityPrefs.getBoolean(key, true);
	}

	@Override
	public boolean setDefaultAddress() {
		String key = getString( R.string.spSetMyAddressAsSearchEntry_key);
		// Only reads and returns the flag from the accessibility file; it writes nothing.
		return accessibilityPrefs.getBoolean(key, false);
	}

	// post processing | adjust download tags
	@Override
	public boolean isAdjustAndDownloadTagsEnabled()
	{
		String key = getString( R.string.spAdjustDownloadTags_key);
		return appPrefs.getBoolean(key, false);
	}

	@Override
	public boolean isEmojiEnabled()
	{
		String key = getString(R.string.spEmojiEnabled_key);
		return userPrefs.getBoolean(key,false);
	}

	public boolean setSyncMailMaxPages(int syncMailMaxPages) {
		String key = getString( R.string.sp_max_sync_pages_count_key);
		String asStr = Integer.toString( syncMailMaxPages );
        // The page count is stored as a string, not an int.
        return userPrefs.edit().putString( key, asStr ).commit();
	}

	@Override
	public String getProxyPort() {
		return debugPrefs.getString("proxyPort", AsciiStrings.STRING_EMPTY);
	}

	@Override
	public boolean reuseSocketFactory() {
		return true;
	}

	@Override
	public String getProxyAddress() {
		return	debugPrefs.getString("proxyAdress", AsciiStrings.STRING_EMPTY);
	}

	@Override
	public boolean getProxyEnabled() {
		return debugPrefs.getBoolean("proxyEnabled", false);
	}

	public void setSystemProxy(boolean enabled){
		// When disabled, the host and port system properties are set to empty strings rather than
		// removed.
		String port = "";
		if(enabled) {
			port = getProxyPort();
		}
		String proxyAdress = "";
		if(enabled){
			proxyAdress = getProxyAddress();
		}
		Properties properties = System.getProperties();
		properties.put("http.proxyHost", proxyAdress);
		properties.put("http.proxyPort", port);
	}

	@Override
	public void setGlobalIonProxy(boolean enabled) {
		setSystemProxy(enabled);
		if(enabled){
			try
			{
				// A port that fails to parse disables Ion's proxy. When enabled is false, Ion's
				// configuration is left untouched and only the system properties are cleared.
				Ion.getDefault( getContext() ).configure().proxy( getProxyAddress(), Integer.parseInt( getProxyPort() ) );
			}
			catch (NumberFormatException nfe){
				getLogger().warn("Cant set global Ion proxy {}", nfe.getMessage());
				Ion.getDefault( getContext() ).configure().disableProxy();
			}
		}
	}

	@Override
	public void clearIonCache() {
		Ion aDef = Ion.getDefault( getContext() );
		// Clears both the response cache and the bitmap cache of the default Ion instance.
		aDef.getCache().clear();
		aDef.getBitmapCache().clear();
	}

	protected void configureIon(Context context, SSLContext sslContext) {
		try
		{
			Ion ion = Ion.getDefault(context);
			SpdyMiddleware sslMiddleware = ion.getHttpClient().getSSLSocketMiddleware();
			// The SSL context is set on Ion's SSL middleware before the first request is made.
			sslMiddleware.setSSLContext( sslContext );
			ion.build(context).
					load( URLS.App.FULL_SECURE_ADDRESS_WITH_PORT ).asString().setCallback(new FutureCallback<String>() {
				@Override
				public void onCompleted(Exception e, String result) {
					if(result!=null){
						TraceDumper.get().dumpTrace(result);
					}
				}
			});
		}
		catch (Exception e){
			TraceDumper.get().dumpTrace(e.getMessage());
		}
	}

	/**
	 * Synchronized so that two boots cannot write defaults at the same time. First-start defaults
	 * are written only when the flag is missing, the stored theme is applied, and the method
	 * always returns true.
	 */
	protected synchronized boolean bootSequence(Context context) {
		getLogger().info("Checking first start flag...");
		if (checkFirstStartFlagExist()) {
			setDefaultPreferences(context, false);
		}
		setThemeDefault(context);
		return true;
	}

	private void setThemeDefault(Context context) {
		getLogger().info("Reading theme from shared preferences....");
		// Reads the stored theme value, which falls back to the constructor's default theme id.
		String theme = getAppTheme();
		getLogger().info("Initializing THEME id: {}...", theme);
		setTheme(context, theme);
	}

	public String getAppTheme() {
		String key = getString(R.string.slTheme_key);
		// Falls back to the theme id picked in the constructor.
		return appearancePrefs.getString(key, defaultThemeId);
	}

	@Override
	public boolean isNavigationHistoryEnabled() {
		String key = getString(R.string.spNavigationHistoryEnabled_key);
		// Falls back to the navigation-history default read from resources in the constructor.
		return appPrefs.getBoolean(key, navigationHistoryDefault);
	}

	@Override
	public boolean getIncludeLogcat() {
		// Defaults to true when the key is missing.
		return appPrefs.getBoolean( getString(R.string.spIncludeLogcat_key),true );
	}

	private final boolean navigationHistoryDefault;
}
