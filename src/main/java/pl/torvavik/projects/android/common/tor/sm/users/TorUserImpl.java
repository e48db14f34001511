/*
 * Keeps one virtual-currency account per user, created on first use, that shares this user's lock,
 * runs numbered account jobs against a remote API on a background thread, and swaps account
 * settings with other packages by broadcast. Each job first authorizes the app (auth/app) and
 * stores the response cookies on success. It then posts a job-specific request and passes the
 * status and parsed response to the caller's callback. Settings broadcast by another package are
 * shown in a dialog and a notification, and confirming them applies them to the account and the
 * shared preferences through setNewSettings. The context is held weakly, so every path that needs
 * it must cope with null, and the receiver is only registered when the constructor flag is set and
 * a context exists.
 */
package pl.torvavik.projects.android.common.tor.sm.users;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.receivers.SelfRegisteringReceiver;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.crypto.padding.Crypto;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.errors.NoNetworkErrorDispatcher;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.IHttpBaseClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.parsers.IParserQuiet;
import pl.torvavik.base.common.utils.UtilsMask;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.base.common.utils.integers.UtilsIntegerDigits;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.os.job.ArgsGet;
import pl.torvavik.os.job.IArgsGet;
import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.IJobResult;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.IImport;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.base.IUserAccountBase;
import pl.torvavik.os.users.base.IUserAccountBaseData;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.os.vc.ECoinsJobId;
import pl.torvavik.os.vc.IOnEcoinsJob;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.IClasses;
import pl.torvavik.projects.android.IProjectDelegate;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.common.parsers.IStatusedResponseResult;
import pl.torvavik.projects.android.common.parsers.RequestHelper;
import pl.torvavik.projects.android.common.parsers.RequestResponseParser;
import pl.torvavik.projects.android.common.parsers.ResponseResultWrapper;
import pl.torvavik.projects.android.common.parsers.ResponseTester;
import pl.torvavik.projects.android.common.parsers.StatusedResponseResult;
import pl.torvavik.projects.android.common.sessionmanagers.users.EmptyISUserImplementation;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.EcoinsSpaceHelper;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.basic.Lock;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.VirtualCurrencyAccount;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.network.login.UserCookies;

/**
 * Binds the generic lock and container types of the empty user base. The trust, tester and
 * user-type checks are answered from the account built by getVirtualCurrencyAccount.
 */
@SuppressWarnings("SameParameterValue")
public class TorUserImpl<LO extends Lock,C extends IContainer<C>> extends EmptyISUserImplementation<LO,C> {

	/**
	 * Prefix for this class's log messages and for the message of the exception thrown for an
	 * unsupported job id.
	 */
	public static final String SMI_TAG = "SMI";

	/**
	 * Reads the "S-D" state flag. Callers fetch Settings.getDefault() only when this is true and
	 * otherwise pass null settings on.
	 */
	protected static boolean getSettingsState() {
		return Settings.getState("S-D");
	}

	/**
	 * Gates verbose output: the raw response body, the built API URL, the job id in getQuery and
	 * job exception messages are logged only while this returns true.
	 */
	protected static boolean isStrictDebugEnabled() {
		return DLogger.get().isStrictDebugEnabled();
	}

	protected static Logger getRootLogger() {
		return DLogger.get().getRootLogger();
	}

	/**
	 * Null until the first getVirtualCurrencyAccount call, which stores the new account here;
	 * later calls return the same instance.
	 */
	private IVirtualCurrencyAccount<LO,C> virtualCurrencyAccount;
	/**
	 * Weak, so this user object does not keep the context alive; the field itself is null when the
	 * constructor gets a null context.
	 */
	private final WeakReference<Context> contextRef;

	/**
	 * Returns null both when no context was given and when the referenced context has been
	 * collected, so every caller has to check the result.
	 */
	protected Context getContext() {
		return this.contextRef !=null ? this.contextRef.get() : null;
	}
	/**
	 * Taken from the constructor's context and sent as the v parameter of every URL built by
	 * getApiUrl.
	 */
	private final String apiVersion;

	/**
	 * Set only when the receiver is actually registered; it stays null otherwise.
	 */
	private SelfRegisteringReceiver accountSettingsReceiver;



	/**
	 * Creates a user with no lock and no settings receiver.
	 */
	public TorUserImpl(Context context) {
		this(context,null,false);
	}

	/**
	 * The context reference and apiVersion are assigned before registration, so the receiver and
	 * the account created later can already read them.
	 */
	public TorUserImpl(Context context, LO lock, boolean registerVaccountSettingsReceiver) {
		super(lock);
		this.contextRef = context!=null ? new WeakReference<>(context): null;
		this.apiVersion = EcoinsSpaceHelper.getEcoinsServiceApiVersion(context);
		registerAccountSettingsReceiver(context,registerVaccountSettingsReceiver);
		TorUserImpl.getRootLogger().info("{}:<init> done", SMI_TAG);
	}

	/**
	 * Registers, under the broadcast-settings permission, a receiver for the settings action. A
	 * broadcast from another package is turned into a password with Crypto.padBytes, shown in a
	 * dialog that asks the user to confirm with the sent pin, and also posted as a notification.
	 * Nothing is applied until the confirm button is pressed.
	 */
	private void registerAccountSettingsReceiver(final Context context, boolean registerVaccountSettingsReceiver) {
		if(context!=null && registerVaccountSettingsReceiver) {
			TorUserImpl.getRootLogger().info("{}:registerAccountSettingsReceiver()",SMI_TAG);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(IVirtualCurrencyAccount.BROADCAST_SETTINGS_ACTION);
			this.accountSettingsReceiver = new SelfRegisteringReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					super.onReceive(context, intent);
					TorUserImpl.getRootLogger()
							.warn("{}:registerAccountSettingsReceiver/broadcast receiver processing!", SMI_TAG);
					// A broadcast whose sender field equals this context's package is ignored, so
					// an app is not prompted by its own request. When the own package name is
					// null, every broadcast goes through.
					if (intent != null) {
						Bundle extras = intent.getExtras();
						if (extras != null) {
							final String whoPkg = extras.getString(IVirtualCurrencyAccount.WHO_NAME_KEY);
							final String contextPackageName = UtilsContext.getContextPackageName(context);
							if (contextPackageName == null || !contextPackageName.equals(whoPkg)) {
								final String userName = extras.getString(IUserAccountBaseData.USERNAME_KEY);
								final byte[] userPasswordBytes = extras.getByteArray(IUserAccountBaseData.PASSWORD_KEY);
								final byte[] userPinBytes = extras.getByteArray(IUserAccountBase.PIN_KEY);
								final int enabledAccountFlag = extras.getInt(IUserAccountBase.STATE_FLAGS_KEY);
								// Password, pin and sender must all be present. The user name may
								// be null, and a missing flag reads as 0 from getInt, which
								// setNewSettings maps to state 4.
								if (userPasswordBytes == null || userPinBytes == null || whoPkg == null) {
									TorUserImpl.getRootLogger()
											.warn("{}:registerAccountSettingsReceiver/broadcast receiver with incomplete extras!", SMI_TAG);
									return;
								}

								// Applies the same padBytes call, with the same pin bytes, that
								// requestBroadcastSettings used on the sending side to build the
								// password field.
								byte[] bytes =  Crypto.padBytes(userPasswordBytes,userPinBytes);

								// Both values are decoded with the platform default charset. The
								// pin text goes into the dialog so the user can compare it with
								// the pin entered when the broadcast was requested.
								final String userPin = new String(userPinBytes);
								final String userPassword = new String(bytes);

								// Each resource string carries a "{}" placeholder, and replace
								// substitutes every occurrence of it, here with the sender package
								// and below with the pin.
								String text = context.getResources().
										getString(R.string.ecoins_new_settings_received_from);//sendingWho
								text = text.replace("{}", whoPkg);
								String s = context.getResources().
										getString(R.string.pin_confirm_match);//required pin
								String pin_required = s.replace("{}", userPin);
								text = text + AsciiStrings.STRING_CRLF + pin_required;
								final String title = context.getResources().getString(R.string.confirm_new_settings);
								// Settings may be null here. The dialog is still built with null
								// settings, and setNewSettings passes the null on to the
								// preference mapping.
								final ISettings settings = getSettingsState() ? Settings.getDefault() : null;
								if(settings ==null) {
									TorUserImpl.getRootLogger()
											.warn("{}:registerAccountSettingsReceiver/broadcast receiver but cant create inform dialog for user as settings null!", SMI_TAG);
								}
								final ExtendedDialog themedDialog =
										ExtendedDialog.createThemedDialogUsingBinder(context, settings, title, text);
								themedDialog.applyExDrawableColorToMessage();
								// Button id 22 is both the id given to setButton and the value
								// tested in onClick.
								themedDialog.setButton(
										22,
										R.string.pin_confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The button is hidden before applying so a second
												// press cannot apply the same settings twice. A
												// result of 0 shows the applied message; any other
												// value, including -1 when no account exists, shows
												// the failure message.
												if (which==22) {
													themedDialog.setButtonVisible(22,false);
													int result = setNewSettings(settings,
															userName,
															userPassword,
															enabledAccountFlag);
													if (result==0) {
														themedDialog.setMessage(R.string.new_Settings_applied_text);
														TorUserImpl.getRootLogger()
																.info("{}:registerAccountSettingsReceiver/broadcast receiver with successful saved propagated settings", SMI_TAG);
													} else {
														themedDialog.setMessage(R.string.new_Settings_apply_failed_text);
														TorUserImpl.getRootLogger()
																.warn("{}:registerAccountSettingsReceiver/broadcast receiver failed apply new propagated settings", SMI_TAG);
													}
												}
											}
										});
								// With outside touches and back disabled, only the confirm or
								// cancel buttons close the dialog.
								themedDialog.setCancelableAll(false);
								themedDialog.setCancelButton(R.string.cancel_text);
								themedDialog.show();
								// The notification repeats the full dialog text in big-text style
								// under a short pull-down hint. Tapping it starts the launch
								// intent through a one-shot pending intent.
								NotificationManager notificationManager =
										(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

								// A fixed id means a later settings broadcast replaces the earlier
								// notification instead of adding a second one.
								int notificationId = 12312;

								int resIdMipmap = UtilsResources.getMipmapResId(context, "ic_launcher");
								Intent launchContextIntent = UtilsIntent.getLaunchContextIntent(context, false);

								s = context.getResources().getString(R.string.pul_down_to_show_rest_text);
								String pull2show = s;

								Notification notification = new Notification.Builder(context)
										.setSmallIcon(resIdMipmap)
										.setContentTitle(title)
										.setContentText(pull2show)
										.setOnlyAlertOnce(true)
										.setAutoCancel(true)
										.setStyle(new Notification.BigTextStyle().bigText(text))
										.setContentIntent(PendingIntent.getActivity(context, 0,
												launchContextIntent, PendingIntent.FLAG_ONE_SHOT))
										.build();

								notificationManager.notify(notificationId, notification);
							}
						} else {
							TorUserImpl.getRootLogger()
									.warn("{}:registerAccountSettingsReceiver/broadcast receiver but no extras!", SMI_TAG);
						}
					}
				}
			};
			// Only senders holding the settings permission can deliver to this receiver, matching
			// the permission requestBroadcastSettings sends with.
			context.registerReceiver(this.accountSettingsReceiver, intentFilter,
					IVirtualCurrencyAccount.BROADCAST_SETTINGS_PERMISSION, null);
		} else {
			TorUserImpl.getRootLogger().warn("{}:registerAccountSettingsReceiver() failed as context({}) register flag({})",
					SMI_TAG,
					context!=null,
					registerVaccountSettingsReceiver);
		}
	}

	/**
	 * Maps the incoming flag to an account state and stores name, password and state in the
	 * account. For example, a sender that was enabled sends 1, giving state 2, while a disabled
	 * one sends 0, giving 4. The result starts at -1 and only changes if the account exists. The
	 * shared-preference mapping runs whatever the result is.
	 */
	private int setNewSettings(final ISettings settings, String userName,
							   String userPassword, int enabledAccountFlag) {
		TorUserImpl.getRootLogger()
				.debug("{}:registerAccountSettingsReceiver/broadcast receiver saving settings", SMI_TAG);
		int stateFlags
				= enabledAccountFlag ==1 ? 2 : 4;
		IVirtualCurrencyAccount<LO, C> virtualCurrencyAccount = getVirtualCurrencyAccount();
		int result = -1;
		if(virtualCurrencyAccount !=null) {
			result = virtualCurrencyAccount.set(userName, userPassword, stateFlags);
		}
		ECoinsAccountPreferenceFragment.mapVirtualAccountDataToSharedPrefs(settings, virtualCurrencyAccount);
		return result;
	}

	/**
	 * Delegates to the helper with the lazily built account, so the first of these checks may
	 * create the account.
	 */
	@Override
	public boolean isTrusted() {
		IVirtualCurrencyAccount<LO, C> virtualCurrencyAccount = getVirtualCurrencyAccount();
		return
				EcoinsVirtualAccountHelper.isUserTrusted(virtualCurrencyAccount);
	}

	@Override
	public boolean isTester() {
		IVirtualCurrencyAccount<LO, C> virtualCurrencyAccount = getVirtualCurrencyAccount();
		return
				EcoinsVirtualAccountHelper.isUserTester(virtualCurrencyAccount);
	}

	@Override
	public boolean isUserType(@ISUser.UserType final int userType) {
		IVirtualCurrencyAccount<LO, C> virtualCurrencyAccount = getVirtualCurrencyAccount();
		return
				EcoinsVirtualAccountHelper.isUserType(virtualCurrencyAccount,userType);
	}

	/**
	 * Only calls super; the account's own getLock override also routes here, so both always see
	 * the same lock.
	 */
	@Override
	public LO getLock() {
		return super.getLock();
	}

	@Override
	public void setLock(LO lock) {
		super.setLock(lock);
	}

	/**
	 * Builds the account on first use as an anonymous subclass. It reads its lock from this user,
	 * has an empty update, sends settings broadcasts and runs jobs. A state listener then
	 * re-settles the user whenever the name or the enabled state changes.
	 */
	@Override
	@Keep
	public IVirtualCurrencyAccount<LO,C> getVirtualCurrencyAccount() {
		if(this.virtualCurrencyAccount == null) {
			TorUserImpl.getRootLogger().debug("{}:getVirtualCurrencyAccount() creating new instance on null", SMI_TAG);
			final VirtualCurrencyAccount<LO,C> vca = new VirtualCurrencyAccount<LO,C>(null,null) {


				@Override
				public LO getLock() {
					return TorUserImpl.this.getLock();
				}

				@Override
				public void update(IUserSet iUserSet) {
					// nothing for now
				}

				// Sends this account's user name, padded password, pin digit bytes and enabled
				// flag (1 or 0) to packages holding the settings permission. It returns true once
				// sent, and false when the pin or context is null or the pin conversion throws.
				@Override
				public boolean requestBroadcastSettings(final String pin) {
					TorUserImpl.getRootLogger()
							.debug("{}:requestBroadcastSettings() for VirtualCurrencyAccount", SMI_TAG);
					final Context context = TorUserImpl.this.getContext();
					String contextPackageName = UtilsContext.getContextPackageName(context);
					String exception = null;
					if ((pin != null) && (context !=null)){
						try {
							// The pin is turned into digit bytes, which may throw
							// UnsupportedEncodingException. The same bytes pad the password and
							// travel as the pin field the receiver needs.
							byte[] pinBytes = UtilsIntegerDigits.createArrayDigitsBytes(pin);
							final Intent settingBroadcastIntent = new Intent();
							settingBroadcastIntent.setAction(IVirtualCurrencyAccount.BROADCAST_SETTINGS_ACTION);
							Bundle bundle = new Bundle();
							bundle.putString(IVirtualCurrencyAccount.WHO_NAME_KEY, contextPackageName); // sender
							bundle.putString(IUserAccountBaseData.USERNAME_KEY, TorUserImpl.this.getVirtualCurrencyAccount().getUserName());
							bundle.putByteArray(IUserAccountBaseData.PASSWORD_KEY, Crypto.padBytes(
									TorUserImpl.this.getVirtualCurrencyAccount().getPassword().getBytes(), pinBytes));
							bundle.putByteArray(IUserAccountBase.PIN_KEY, pinBytes);
							bundle.putInt(IUserAccountBase.STATE_FLAGS_KEY, TorUserImpl.this.getVirtualCurrencyAccount().isAccountEnabled() ?
									1 : 0);
							settingBroadcastIntent.putExtras(bundle);
							context.sendBroadcast(settingBroadcastIntent, IVirtualCurrencyAccount.BROADCAST_SETTINGS_PERMISSION);
							TorUserImpl.getRootLogger()
									.debug("{}:requestBroadcastSettings() for VirtualCurrencyAccount finished", SMI_TAG);
							return true;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							exception = e.getMessage();
						}
					}
					TorUserImpl.getRootLogger().warn("{}:requestBroadcastSettings() for VirtualCurrencyAccount failed"+
									" pin({})/context({})/exception({})",
										SMI_TAG,
										pin != null && pin.isEmpty(),
										context !=null,
										exception);
					return false;
				}

				// The job id is checked on the calling thread, so an id outside applicableJobIds
				// throws before any thread starts. Otherwise it returns true at once, and the
				// outcome arrives later through onEcoinsJob on the worker thread.
				@Override
				@Keep
				public boolean doJob(@ECoinsJobId final int jobId, IOnEcoinsJob onEcoinsJob)
						throws UnsupportedOperationException {
					checkJobApplicable(jobId);
					final VirtualCurrencyAccount o = this;

					final IOnEcoinsJob iOnEcoinsJob = onEcoinsJob;
					Thread thread = new Thread(new Runnable() {
						@Keep
						@Override
						public void run() {
							int jobStatus;
							ResponseResultWrapper iResponseResult = null;
							IHttpRawResponse post = null;
							// Settings come from the callback's arguments when it offers them.
							// With null settings the app id falls back to "unknown", and getQuery
							// sends no app secret or id.
							IArgsGet<Object> iArgsGet = ArgsGet.asArgsGet(iOnEcoinsJob);
							ISettings iSettings;
							if (iArgsGet != null) {
								iSettings = iArgsGet.get(ISettings.class, ISettings.class.getSimpleName());
							} else {
								iSettings = null;
							}
							// A one-element array lets the anonymous dispatcher write the value.
							// -2 means no network error was seen, and -3, set on a no-network
							// event, later overrides the job status.
							final int[] jobNetStatus = new int[1];
							jobNetStatus[0] = -2;
							IHttpBaseClient client = HttpClient.getSocketClient()
									.setConnectionErrorDispatcher(new NoNetworkErrorDispatcher<Socket>() {
										@Override
										public void onNoNetwork(Socket socket, String message) {
											jobNetStatus[0] = -3;
										}
									});
							try {
								IStatusedResponseResult iStatusedJobResult =
										authApi(o, client, iSettings);
								jobStatus = iStatusedJobResult != null ?
										iStatusedJobResult.getJobStatus() : -2;
								iResponseResult = iStatusedJobResult != null ?
										iStatusedJobResult.getIResult() : null;
								if (jobStatus == 6) {
									// Job 4 posts the user name and password to
									// a=send&s=activation, and isAuthResend supplies the status.
									if (jobId == 4) {
										String query = getQuery(o, iSettings, jobId);
										String url = getApiUrl(TorUserImpl.this.apiVersion,
												"send", "activation");
										post = client.post(url, query);
										iResponseResult = ResponseResultWrapper.fromNoDefMessage(post);
										jobStatus = ResponseTester.isAuthResend(iResponseResult);
									} else if (jobId == 3) {
										// the app authorization above is the whole job
									} else if (jobId == 1) {
										String query = getQuery(o, iSettings, jobId);
										String url = getApiUrl(TorUserImpl.this.apiVersion,
												"auth", "user");
										post = client.post(url, query);
										// stage II
										iResponseResult = ResponseResultWrapper.fromNoDefMessage(post);
										jobStatus = ResponseTester.isUserAuth(iResponseResult);
									} else if (jobId == 2) {
										// Job 2 posts the user name, a null password and the app
										// id to a=account&s=check_in.
										String url = getApiUrl(TorUserImpl.this.apiVersion,
												"account", "check_in");
										String appIdQuery = RequestHelper.getAppIdQuery(iSettings != null ?
												iSettings.getApplicationSafe().getApplicationId() : "unknown");
										String query = RequestHelper.getUserQueryRest(getUserName(), null, appIdQuery);
										post = client.post(url, query);
										iResponseResult = ResponseResultWrapper.fromNoDefMessage(post);
										jobStatus = ResponseTester.isUserCheckIn(iResponseResult);

									} else if (jobId == 6) { // export and import also here
										// Job 6 posts the same user and app id query to
										// a=settings&s=import; its status comes from
										// isUserCheckIn, like jobs 2 and 5.
										String url = getApiUrl(TorUserImpl.this.apiVersion,
												"settings", "import");
										String appIdQuery = RequestHelper.getAppIdQuery(iSettings != null ?
												iSettings.getApplicationSafe().getApplicationId() : "unknown");
										String query = RequestHelper.getUserQueryRest(getUserName(), null, appIdQuery);
										post = client.post(url, query);
										iResponseResult = ResponseResultWrapper.fromNoDefMessage(post);
										jobStatus = ResponseTester.isUserCheckIn(iResponseResult);
									} else if (jobId == 5) { // export and import also here
										// Job 5 joins the app id pair with the value pair from
										// buildExportQuery, then posts it to a=settings&s=export
										// with the user name. This reads the preference files and
										// needs non-null settings and context.
										String url = getApiUrl(TorUserImpl.this.apiVersion,
												"settings", "export");
										String body = RequestHelper.getAppIdQuery(
												iSettings != null ?
														iSettings.getApplicationSafe().getApplicationId() : "unknown");
										body = UtilsHttp.joinPairs(body,
												buildExportQuery(TorUserImpl.this.getContext(), iSettings, TorUserImpl.this));
										String query = RequestHelper.getUserQueryRest(getUserName(), null, body);
										post = client.post(url, query);
										iResponseResult = ResponseResultWrapper.fromNoDefMessage(post);
										jobStatus = ResponseTester.isUserCheckIn(iResponseResult);
									}

									if (jobId == 5 ||
											jobId == 6 ||
											jobId == 7) {
										// Parses the same import response again. Each top-level
										// key maps to an array of objects holding file_name and
										// file_blob, and each object becomes an import whose name
										// and metadata are file_name and whose data is file_blob.
										// Objects that cannot be turned into a string map are
										// skipped.
										if (jobId == 6) { // simple fetch options mapping
											iResponseResult = ResponseResultWrapper.fromNoDefMessage(
													post, new IParserQuiet<List<IImport<String, String>>,
															IHttpRawResponse>() {
														@Override
														@Keep
														public List<IImport<String, String>> parse(IHttpRawResponse in) {
															List<IImport<String, String>> ret = new ArrayList<>();
															Map<String, JSONObject> result =
																	(Map<String, JSONObject>)
																			ResponseResultWrapper.fromNoDefMessage(in).getResult();
															if (result != null) {
																Set<Map.Entry<String, JSONObject>> set = result.entrySet();
																Iterator<Map.Entry<String, JSONObject>> iterator = set.iterator();
																while (iterator != null && iterator.hasNext()) {
																	Map.Entry<String, JSONObject> next = iterator.next();
																	if (next != null) {
																		String key = next.getKey();
																		Object value = next.getValue(); // a JSONArray of {file_name, file_blob}
																		JSONArray jsonArray = ConversionsJson.toJsonArray(value);
																		List<JSONObject> jsonObjectListFromJSONArray =
																				ConversionsJson.getJSONObjectListFromJSONArray(jsonArray);
																		if (jsonObjectListFromJSONArray != null) {
																			for (JSONObject obj : jsonObjectListFromJSONArray) {
																				final Map<String, String> stringStringMap =
																						ConversionsJson.toTypeMap(obj, String.class);
																				if (stringStringMap != null) {
																					IImport<String, String> se = new IImport<String, String>() {
																						@Override
																						public String getName() {
																							return stringStringMap.get("file_name");
																						}

																						@Override
																						public String getImportData() {
																							return stringStringMap.get("file_blob");
																						}

																						@Override
																						public String getMetaData() {
																							return stringStringMap.get("file_name");
																						}
																					};
																					ret.add(se);
																				}
																			}
																		}
																	}
																}
															}
															return ret;
														}
													});
										}
										int type = 0;
										// Replaces both status and response with what
										// importExportSettings returns, which for job 6 may turn
										// status 7 into 200.
										IStatusedResponseResult iStatusedResponseResult = importExportSettings(jobId, jobStatus, iResponseResult,
												o, iArgsGet, type);
										jobStatus = iStatusedResponseResult.getJobStatus();
										iResponseResult = iStatusedResponseResult.getIResult();
									}
								}
							} catch (Exception e) {
								// Any exception in the network steps sets status -6; its message
								// is logged only when strict debug is enabled.
								jobStatus = -6;
								if (isStrictDebugEnabled())
									BaseLogger.get().error(signInThreadName, ":doJob() failed with exception: ", e.getMessage());
							}
							// A no-network event recorded by the dispatcher takes priority over
							// every other status, including -6.
							if (jobNetStatus[0] != -2) {
								jobStatus = jobNetStatus[0];
							}
							// For job 1, groups are read from the user_groups value of the last
							// response and applied. applyUserGroupsFrom throws when no states can
							// be built from the array, and because this runs after the try block,
							// such a throw ends the thread before the callback.
							if (jobId == 1) {

								String[] array = RequestResponseParser.getResultValAsStrArr("user_groups", post);


								applyUserGroupsFrom(array);

							}
							debugPostBeforeCallback(post);
							// The callback is skipped when none was given or when the status is 1.
							// Otherwise it receives the account, the last response wrapper, the
							// job id and the final status.
							if (iOnEcoinsJob != null && jobStatus != 1) {
								final ResponseResultWrapper iResponseResultFinal = iResponseResult;
								iOnEcoinsJob.onJob(o, new IJob() {
									@Keep
									@Override
									public IJobResult getResult() {
										return iResponseResultFinal;
									}
								}, jobId, jobStatus);
							}
						}
					}, signInThreadName);
					thread.start();
					return true;
				}

				// Looks the id up in applicableJobIds; ids 3, 2, 1, 6, 5 and 4 pass.
				private void checkJobApplicable(@ECoinsJobId int jobId) throws UnsupportedOperationException {
					final boolean applicable = ArraysManipulation.contains(applicableJobIds, jobId);
					if (!applicable) {
						throw new UnsupportedOperationException(
								TorUserImpl.SMI_TAG+":checkJobApplicable() the job id: " + jobId + " is not implemented");
					}
				}

				@Keep
				private void applyUserGroupsFrom(String[] array) throws RuntimeException {
					final boolean applying = true;
					UserState[] userTypes = UserState.createStatesFrom(array);
					if (userTypes != null) {
						for (UserState us : userTypes) {
							setUserGroup(us != null ? us.getUserType() : 0, us != null && us.is(), applying);
						}
					} else {
						throw new RuntimeException("User authJob state map creation failed!");
					}
				}
			};
			// Both callbacks hand the account itself to settleUser, so the names passed along only
			// reach the masked log line.
			vca.addIOnUserStateChanged(new IVirtualCurrencyAccount.IOnUserStateChanged() {
				@Override
				public void onUserNameChanged(String oldUserName, String newUserName) {
					// uaktualnij konto
					TorUserImpl.getRootLogger()
							.warn("{}:onUserNameChanged() settling VirtualCurrencyAccount userold({})/usernew({})",
									SMI_TAG,
									UtilsMask.maskHalf(oldUserName),
									UtilsMask.maskHalf(newUserName));
					ItraActivity.settleUser(
							getSettingsState() ?
									Settings.getDefault() : null,
							vca,
							TorUserImpl.this.getContext(),
							true,null);
				}

				@Override
				public void onEnabledStateChanged(boolean accountEnabledOld, boolean enabled) {
					TorUserImpl.getRootLogger()
							.warn("{}:onUserNameChanged() state VirtualCurrencyAccount changed old({})new/({})",
									SMI_TAG,
									accountEnabledOld,
									enabled);
					IVirtualCurrencyAccount<LO, C> virtualCurrencyAccount =
							TorUserImpl.this.getVirtualCurrencyAccount();
					String newUserName = virtualCurrencyAccount != null ? virtualCurrencyAccount.getUserName() : null;
					String oldUserName = enabled ? null : newUserName;
					newUserName = enabled ? newUserName : null;
					onUserNameChanged(oldUserName,
							newUserName);
				}

				@Override
				public void onGroupStateChanged(int groupsOldData,
												int groupsNow,
												int groupChanged,
												boolean groupState) {
				}
			},false);
			this.virtualCurrencyAccount = vca;
		}
		return this.virtualCurrencyAccount;
	}

	/**
	 * Reads three shared-preference XML files named by the settings' preference names for ids 100,
	 * 4 and 1. Each file's text is turned into a gzip base64 string, the results are combined into
	 * one JSON object keyed by those names, and the object is returned as an unencoded value pair.
	 * Both context and settings are dereferenced directly and must not be null.
	 */
	@Keep
	private String buildExportQuery(Context context, ISettings iSettings, TorUserImpl torUser) {
		String filesNamePrefix[]  = new String[]{
				iSettings.getPreferenceFileName(100),
				iSettings.getPreferenceFileName(4),
				iSettings.getPreferenceFileName(1)
		};

		// From API 24 the data directory comes straight from getDataDir. On older versions it is
		// the parent of the files directory, and shared_prefs is taken below that directory in
		// both cases.
		String parentFilesDir = Build.VERSION.SDK_INT >= 24 ?
				context.getDataDir().getAbsolutePath() :
				context.getFilesDir().getParentFile().getAbsolutePath();
		File sharedPrefsFolder = new File(parentFilesDir,Build.VERSION.SDK_INT >= 24 ? "shared_prefs" : "shared_prefs");

		String eCoinsAutosSettings = UtilsFiles.fileStrToGZipBase64Str(new File(sharedPrefsFolder,
				filesNamePrefix[0]+".xml"));

		String eCoinsSettings = UtilsFiles.fileStrToGZipBase64Str(new File(sharedPrefsFolder,
				filesNamePrefix[1]+".xml"));

		String baseAppSettings = UtilsFiles.fileStrToGZipBase64Str(new File(sharedPrefsFolder,
				filesNamePrefix[2]+".xml"));

		String exportSettings = getFilesJsonArray(filesNamePrefix,
				new String[]{eCoinsAutosSettings,eCoinsSettings,baseAppSettings});

		return UtilsHttp.getPairUnEncoded("value",exportSettings);
	}
	@Keep
	private String getFilesJsonArray(String[] fNames, String[] byteNIOStrs) {
		StringBuilder jSonFileStr = null;
		int count = UtilsArrays.lengthOrNegative(fNames);
		if(UtilsArrays.lengthEqualsArrays(fNames,byteNIOStrs) && count>0) {
			int index = 0;
			jSonFileStr = new StringBuilder();
			jSonFileStr.append("{");
			for (String fName : fNames) {
				String fileStr = byteNIOStrs[index];
				jSonFileStr.append("\"")
						.append(fName)
						.append("\"")
						.append(":")
						.append("\"")
						.append(fileStr)
						.append("\"");
				// Adds a comma after every entry except the last, using the pre-incremented index.
				if(++index < count) {
					jSonFileStr.append(",");
				}
			}
			jSonFileStr.append("}");
		}
		return jSonFileStr !=null ? jSonFileStr.toString() : null;
	}

	/**
	 * For job 6, a status of 7 becomes 200; for any other job the status stays as it is. For job 7
	 * the import is only looked up, and a fresh result pairing the status with the unchanged
	 * response is returned.
	 */
	private IStatusedResponseResult importExportSettings(int jobId,
														 int jobStatus,
														 ResponseResultWrapper iResponseResult,
														 VirtualCurrencyAccount<LO, C> ca,
														 IArgsGet<Object> iArgsGet,
														 int type) {

		switch (jobId) {
			case 6:
				boolean hasImportFiles = jobStatus == 7;
				if(hasImportFiles) {
					jobStatus = 200;
				}
				break;
			case 7:
				IImport iImport = iArgsGet !=null ? iArgsGet.get(
						IImport.class,IImport.class.getSimpleName()) : null;
				if(UtilsObjects.nonNull(iImport)) {
					// applying an import is not implemented
				}
				break;
			default:
		}
		return new StatusedResponseResult(jobStatus,iResponseResult);
	}

	/**
	 * Tests the response with isAppApiCallUnAuth. On -4 it runs authApi again and returns that new
	 * result instead of the tested one.
	 */
	private IStatusedResponseResult reAuthApiIfNeed(
			IVirtualCurrencyAccount o,
			IHttpRawResponse post,
			HttpClient client,
			ISettings iSettings)
			throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
		ResponseResultWrapper iResponseResult;
		int jobStatus;
		IStatusedResponseResult iStatusedJobResult;
		iResponseResult = ResponseResultWrapper.fromNoDefMessage(post);
		jobStatus = ResponseTester.isAppApiCallUnAuth(iResponseResult);
		iStatusedJobResult = StatusedResponseResult.from(jobStatus, iResponseResult);
		//in case of unauth request 1 session
		if (jobStatus == -4) {
			// request new session
			iStatusedJobResult = authApi(o, client, iSettings);
		}
		return iStatusedJobResult;
	}

	private IStatusedResponseResult authApi(
			IVirtualCurrencyAccount o,
			IHttpBaseClient client,
			ISettings iSettings)
			throws KeyManagementException, NoSuchAlgorithmException, InstantiationException, IOException {
		String query;
		int jobId = 3;
		query = getQuery(o, iSettings, jobId);
		String url = getApiUrl(TorUserImpl.this.apiVersion, "auth", "app");
		IHttpRawResponse post = client.post(url, query);
		// stage I
		ResponseResultWrapper iResponseResult = ResponseResultWrapper.fromNoDefMessage(post);
		int jobStatus = ResponseTester.isAppApiAuth(iResponseResult);
		if (jobStatus == 6) { // ok
			setCookies(post);
		}
		return StatusedResponseResult.from(jobStatus, iResponseResult);
	}

	private void debugPostBeforeCallback(IHttpRawResponse post) {
		if (isStrictDebugEnabled())
			TorUserImpl.getRootLogger().info(post != null ? post.getBody() : null);
	}

	/**
	 * Job 3 builds the app query from the settings' app id and secret, which are read only when
	 * the settings exist and are initialized. Jobs 1 and 4 build the user query from the account's
	 * name and password, and every other job gets an empty query.
	 */
	private String getQuery(IVirtualCurrencyAccount vca, ISettings iSettings, int jobId) {
		String app_secret = null;
		String app_ip = null;
		if(iSettings!=null ? iSettings.isInitialized() : false) {
			app_secret = iSettings.getApplicationSafe().getAppSecret();
		}
		if(iSettings!=null ? iSettings.isInitialized() : false) {
			app_ip = iSettings.getApplicationSafe().getApplicationId();
		}
		String userName = null;
		String password = null;
		if (vca != null) {
			userName = vca.getUserName();
			password = vca.getPassword();
		}
		// decide what query type to build
		String query;
		if (jobId == 3) {
			query = RequestHelper.getAuthAppQuery(app_ip, app_secret);
		} else if (jobId == 1 ||
				jobId == 4) {
			query = RequestHelper.getUserQuery(userName, password);
		} else {
			query = AsciiStrings.STRING_EMPTY;
		}
		// the query carries credentials, so only the job id is logged
		if (isStrictDebugEnabled()) TorUserImpl.getRootLogger().debug("{}:getQuery() built for job {}", SMI_TAG, jobId);
		return query;
	}

	/**
	 * Joins host, domain, "/", the API path and the query, then passes it through
	 * URLS.toSecureUrl. For example, version "1" with "auth" and "app" gives
	 * host+domain+"/"+path+"?v=1&a=auth&s=app". A null action or sub-action drops its parameter,
	 * and a null host or domain leaves url null before the conversion.
	 */
	protected String getApiUrl(String apiVersion, String action, String subAction) {
		String url = null;



		IClasses classes = Classes.getInstance();
		IProjectDelegate defaultProjectDelegate = classes.getDefaultProjectDelegate();

		String eCoinsServiceHostName = defaultProjectDelegate.getHostName(null);
		String eCoinsServiceDomainName = defaultProjectDelegate.getDomainName(null);

		if ((eCoinsServiceDomainName != null) && (eCoinsServiceHostName != null)) {
			url = eCoinsServiceHostName + eCoinsServiceDomainName +
					AsciiStrings.STRING_SLASH + URLS.Torvavik.AdzPaths.ECOINS_API_PATH + "?v=" + apiVersion + (action != null ?
					"&a=" + action : AsciiStrings.STRING_EMPTY) + (subAction != null ?
					"&s=" + subAction : AsciiStrings.STRING_EMPTY);
		}
		String secureUrl = URLS.toSecureUrl(url);
		if (isStrictDebugEnabled()) TorUserImpl.getRootLogger().debug(secureUrl);
		return secureUrl;
	}

	/**
	 * Wraps the response cookies into UserCookies on the user's web part and does nothing when
	 * there is no web part. The response itself must be non-null.
	 */
	protected void setCookies(IHttpRawResponse post) {
		WebAccountSession<C> userWebPart = getUserWebPart();
		if (userWebPart != null) {
			userWebPart.setUserCookies(new UserCookies(post.getCookies()));
		}
	}

	/**
	 * wszystkie obslugiwane joby
	 */
	private static final Integer[] applicableJobIds = new Integer[]{
			3,
			2,
			1,
			6,
			5,
			4
	};

	/**
	 * Name given to each job's worker thread, also used as the tag of its error log.
	 */
	private static final String signInThreadName = "ECoinsSignInThread";

	/**
	 * Holds the same value as the local id used for the settings notification.
	 */
	private static final int notificationId = 12312;



}
