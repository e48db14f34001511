package pl.torvavik.os.settings.device;

import android.content.Context;
import android.support.annotation.Keep;

import java.lang.ref.WeakReference;
import java.util.Locale;

import pl.torvavik.base.android.storage.ObjectStore;
import pl.torvavik.base.android.network.DeviceIdUtils;
import pl.torvavik.base.common.annotations.Blocking;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.interfaces.on.IOnReturnVoid;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.Device;
import pl.torvavik.os.android.google.GoogleAdvertising;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.settings.app.defaults.ActivationDefaults;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Device backed by a weakly held Android context. Id, name and MAC are looked up lazily and cached
 * after the first non-null result.
 */
public class AndroidBaseDevice extends Device {
	private static final String ACTIVATION_KEY_PREFIX = "activation.";

	private static final String GAID_THREAD_NAME = "GET_GAID";

	private final WeakReference<Context> contextRef;
	private String deviceId;
	private String macAddress;
	private String deviceName;
	private IILocation geoLocation;

	protected Context getContext() {
		return contextRef != null ? contextRef.get() : null;
	}

	public AndroidBaseDevice(Context context) {
		// Starts the advertising id lookup on a new thread, so the GAID may still be unset right
		// after construction.
		contextRef = new WeakReference<>(context);
		// get GAID
		getAdvertiserId(context, true);
	}


	@Override
	public String getId() {
		// Locks on the class, not the instance, so all AndroidBaseDevice objects share one lock
		// for these lazy fields. A null result is not cached and is retried on the next call.
		synchronized (AndroidBaseDevice.class) {
			Context context = getContext();
			if (deviceId == null) {
				deviceId = DeviceIdUtils.getDeviceId(context);
			}
			return deviceId;
		}
	}

	@Override
	public String getName() {
		synchronized (AndroidBaseDevice.class) {
			if (deviceName == null) {
				deviceName = DeviceIdUtils.getDeviceName();
			}
			return deviceName;
		}
	}

	@Override
	public String getMAC() {
		synchronized (AndroidBaseDevice.class) {
			if (macAddress == null) {
				// The MAC lookup is passed null rather than the held context.
				macAddress = DeviceIdUtils.getMACAddress(null);
			}
			return macAddress;
		}
	}

	/**
	 * get en IP gather by http request
	 *
	 * @return string with external ip or null on failure
	 */
	@Blocking
	@Override
	public String getExternalIP() {
		// Blocks on a network request. Any exception yields null.
		String ip = null;
		try {
			String reqUrl = getUrlExternalIP();
			ip = HttpClient.getClient().get(reqUrl).getBody();
		} catch (Exception ignored) {
		}
		return ip;
	}

	private String getUrlExternalIP() {
		return URLS.getURL("url_get_external_ip", true, true);
	}

	@Override
	public String getExternalVersionIP() {
		return "IPv4";
	}


	@Override
	public String getIP() {
		// get IPv4 first
		return getIPv4();
	}

	@Override
	public String getIPversion() {
		// default is IPv4 from getIP
		return "IPv4";
	}

	@Override
	public String getIPv4() {
		// getIP always delegates here and reports "IPv4".
		return DeviceIdUtils.getFirstNonLocalIPAddress(true);
	}

	@Override
	public String getIPv6() {
		// IPv6 is never provided.
		return null;
	}

	@Override
	public String getDeviceLang() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public IILocation getLocation() {
		return geoLocation;
	}

	@Override
	public boolean setLocation(IILocation location) {
		geoLocation = location;
		return true;
	}

	@Override
	public String getDeviceCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * class method for simple client typed device
	 *
	 * @param context    android client context
	 * @param appVariant appVariant
	 * @return stored activation or the default one
	 */
	public IActivation<IDevice> getActivation(Context context, String appVariant) {
		// Uses the cached instance id. saveActivation computes the id directly, so both keys match
		// only when these ids agree.
		String devID = getId();
		ObjectStore<IActivation<IDevice>> osc = new ObjectStore<>(context);

		// generate key name with devID and application version and variant
		String activationKey = getActivationKey(appVariant, devID);

		// read activation
		IActivation<IDevice> activation = osc.readObjectData(activationKey);

		// if not set use default
		if (activation == null) {
			// A missing stored activation falls back to the shared default, so this never returns
			// null.
			activation = ActivationDefaults.DEFAULT_DEVICE_ACTIVATION;
		}
		return activation;
	}

	/**
	 * @param c          app context
	 * @param appVariant app variant string
	 * @param activation activation to save under key concat appVariant and generated devID
	 * @return <code>true</code> on success
	 */
	public static boolean saveActivation(Context c,
										 String appVariant,
										 IActivation activation) {
		// Reads the id straight from DeviceIdUtils, not from a cached instance value.
		String devID = DeviceIdUtils.getDeviceId(c);
		ObjectStore<IActivation> storeController = new ObjectStore<>(c);

		// key
		String activationKey = getActivationKey(appVariant, devID);

		// save activation
		storeController.saveData(activation, activationKey);

		// Success means the store reports error code -1 after saving.
		return storeController.getErrorCode() == -1;
	}

	@NonNull
	public static IActivation<IDevice> getAppActivation(ISettings s) {
		// s must be non-null. A device that is not an AndroidBaseDevice falls back to the default
		// activation.
		Context c = s.getContext();
		IActivation<IDevice> activation;
		// get app activator from settings and convert if supported the activation process
		IDevice targetDevice = s.getDeviceSafe();
		if (targetDevice != null && AndroidBaseDevice.class.isAssignableFrom(targetDevice.getClass())) {
			activation = (((AndroidBaseDevice) targetDevice).getActivation(c, s.getVariantWithVersion()));
		} else activation = ActivationDefaults.DEFAULT_DEVICE_ACTIVATION;
		return activation;
	}

	private static String getActivationKey(String appVariant, String devID) {
		// The key is the prefix, the variant, a period, then the device id. For example, variant
		// "free" and id "abc" give "activation.free.abc".
		return ACTIVATION_KEY_PREFIX + appVariant + AsciiStrings.STRING_PERIOD + devID;
	}

	/**
	 * get device's AdvertisingId and store it as GAID
	 *
	 * @param ctx        android context
	 * @param runnableNT <code>true</code> to run in a separate thread
	 */
	@Keep
	protected void getAdvertiserId(Context ctx,
								   final boolean runnableNT) {

		getAdvertiserId(ctx, new IOnReturnVoid<GoogleAdvertising.AdvertisingIdInfo>() {
			@Keep
			@Override
			public Void on(GoogleAdvertising.AdvertisingIdInfo what) {
				// A null info object gives a null GAID, and that null is still passed to setGAID.
				String gaid = UtilsObjects.nonNull(what)?what.getId():null;
				setGAID(gaid);
				return null;
			}
		},runnableNT);
	}

	/**
	 * get device's AdvertisingId
	 *
	 * @param ctx        android context
	 * @param advertisingIdInfoOnReturnVoid callback called with the AdvertisingIdInfo
	 * @param runnableNT <code>true</code> to run in a separate thread
	 */
	@Keep
	protected void getAdvertiserId(Context ctx, IOnReturnVoid<GoogleAdvertising.AdvertisingIdInfo> advertisingIdInfoOnReturnVoid,
								   final boolean runnableNT) {
		Runnable runnableCallback = AndroidBaseDevice.getDeviceGAIDRunnable(ctx
				, advertisingIdInfoOnReturnVoid);

		// False runs the lookup on the caller's thread and blocks it until done.
		if (!runnableNT) {
			runnableCallback.run();
		} else {
			// creat thread
			new Thread(runnableCallback, GAID_THREAD_NAME).start();
		}
	}

	/**
	 * @param ctx                             google play services enabled android context
	 * @param advertisingIdInfoOnReturnVoid   callback called with the AdvertisingIdInfo
	 * @return runnable that can be started in a thread
	 */
	@Keep
	public static Runnable getDeviceGAIDRunnable(
			final Context ctx, final IOnReturnVoid<GoogleAdvertising.AdvertisingIdInfo> advertisingIdInfoOnReturnVoid
	) {

		return new Runnable() {

			@Override
			public void run() {
				try {
					// Any failure, including one thrown by the callback, is swallowed. The
					// callback is not called when the lookup itself throws.
					GoogleAdvertising.AdvertisingIdInfo advertisingIdInfo = GoogleAdvertising.getAdvertisingIdInfo(ctx);
					// With a null callback the lookup still runs, but its result is dropped.
					if (UtilsObjects.nonNull(advertisingIdInfoOnReturnVoid)) {
						// call callback with AdvertisingIdInfo
						advertisingIdInfoOnReturnVoid.on(advertisingIdInfo);
					}
				} catch (Exception ingored) {
				}
			}

		};
	}
}
