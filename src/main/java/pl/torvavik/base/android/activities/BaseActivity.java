/*
 * An abstract base activity, built on TrackStateActivity, that gathers several behaviours most
 * screens share. On each creation it requests the options-panel window feature and runs a signing
 * check. The check shows a dialog when the first signing certificate's issuer CN is missing or
 * equals "Android Debug". A custom Toolbar is wrapped in a ToolbarActionBar and written by
 * reflection into the framework's private mActionBar field, and key, menu, back and configuration
 * events go to that bar when it is present. One result callback slot and one permission callback
 * slot are filled from onActivityResult. A relay intent, carrying a target class name, flags, a
 * bundle and an action in extras, is turned into a normal intent when onNewIntent receives it.
 * Static helpers read the running-task list to judge whether the app has gone to the background.
 */
package pl.torvavik.base.android.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.security.cert.X509Certificate;

import pl.torvavik.base.android.activities.preferences.NativePreferences;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.packages.UtilsPackages;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.android.views.inflaters.EnhancedIMenuInflater;
import pl.torvavik.base.android.views.inflaters.EnhancedMenuInflater;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.crypto.principal.PrincipalParser;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsFields;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.activities.UtilsComponentName;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.android.ads.factories.EventsFactories;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.SwipeListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Base activity
 */
public abstract class BaseActivity extends TrackStateActivity implements IBaseActivity,
        IOnRequestPermissions,
        IOnRequestPermissions.IOnRequestPermissionsCallback, SwipeListener,
		SessionManager.SessionGuard.IActivityGuarded {
	/**
	 * Boolean extra kept on this activity's own intent: setMovedToBack writes it, isMovedToBack
	 * reads it and unsetMovedToBack removes it.
	 */
	private static final String MOVED_TO_BACK_FLAG_KEY = "movedToBackFlagKey";

	@Override
	public Activity getActivity() {
        return this;
    }

	@Override
	public Context asContext() {
		return this;
	}

	@Override
	public <A> int requestToGetActivityRegisteredCode(A asker) {
		// The registered code is keyed by this activity's runtime class; the asker argument is not
		// passed on.
		return FinishableActivity.requestToGetActivityRegisteredCode(getClass(), this);
	}

	/**
	 * Takes the first certificate from getCertificates, reads its issuer DN and parses out the CN
	 * attribute. The app counts as signed only when that CN exists and is not exactly "Android
	 * Debug"; the match is case-sensitive. If there are no signatures, no certificate parses or
	 * there is no CN, signed stays false and a cancelable "NOT SIGNED APP" dialog is shown.
	 * onCreate calls this on every creation.
	 */
	protected void doCheckSigned() {
		String dn = null;
		Signature[] signatures = getSignatures(this);
		X509Certificate[] certificates = getCertificates(signatures);
		boolean signed = false;
		// An empty certificate array, from missing or unparsable signatures, skips the checks and
		// goes straight to the dialog.
		if (certificates != null && certificates.length > 0) {
			X509Certificate cert0 = certificates[0];
			Principal subjectDN = cert0 != null ? cert0.getIssuerDN() : null;
			dn = subjectDN != null ? subjectDN.getName() : null;
			String cn = PrincipalParser.parsePrincipal(dn).getValue("CN");
			signed = cn != null && !cn.equals("Android Debug");
		}
		if (!signed) {
			ExtendedDialog.createThemedDialog(this,"NOT SIGNED APP")
					.setCancelableAll(true)
					.show();
		}
	}

	/**
	 * Parses the raw bytes of each non-null signature as an X.509 certificate and skips any that
	 * throw while parsing. The result keeps the input order minus the skipped entries. It is an
	 * empty array, not null, when signatures is null.
	 */
	protected X509Certificate[] getCertificates(Signature[] signatures) {
		List<X509Certificate> certificates = new ArrayList<>();
		if (signatures != null) {
			for (Signature sig : signatures) {
				if (sig != null) {
					byte[] rawCert = sig.toByteArray();
					InputStream certStream = new ByteArrayInputStream(rawCert);
					try {
						X509Certificate x509Cert = X509Certificate.getInstance(certStream);
						certificates.add(x509Cert);
						certStream.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
		X509Certificate[] x509Certificates = certificates.toArray(new X509Certificate[certificates.size()]);
		return x509Certificates;
	}

	/**
	 * Looks up this package's PackageInfo with GET_SIGNATURES. Returns null when no package
	 * manager is available, when the package is not found (the stack trace is printed) or when the
	 * info has no signatures.
	 */
	protected Signature[] getSignatures(Context context) {
		Signature[] signatures = null;
		try {
			PackageManager pm = UtilsPackages.getContextPackageManagerOrNull(context);
			String contextPackageName = UtilsContext.getContextPackageName(context);
			PackageInfo packageInfo = pm != null ? pm.getPackageInfo(contextPackageName, PackageManager
					.GET_SIGNATURES) : null;
            signatures = packageInfo != null ? packageInfo.signatures : null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return signatures;
	}

	/**
     * getResultCallback
     *
     * @return ResultCallback
     */
    public ResultCallback2 getResultCallback() {
        return resultCallback;
    }

    /**
     * callback after result
     */
    private ResultCallback2 resultCallback;

    /**
     * set result callback
     *
     * @param iResultCallback ResultCallback
     */
    public void setRequestResultCallback(ResultCallback2 iResultCallback) {
        // Only one callback is held, and a new one replaces the old. dispatchToResultCallback
        // consults only the current one.
        this.resultCallback = iResultCallback;
    }

    /**
     * set result callback call start for result
     *
     * @param iResultCallback ResultCallback
     * @param signInIntent    Intent
     */
    public void requestResultWithCallback(ResultCallback2 iResultCallback, Intent signInIntent) {
        //set callback
        setRequestResultCallback(iResultCallback);
        //start for result
        int requestCode = iResultCallback != null ? iResultCallback.getRequestCode() : ResultCallback2
				.DEFAULT_REQUEST_CODE;
        // A null callback empties the slot, and the request goes out under DEFAULT_REQUEST_CODE
        // (6565). A result is handed on only when its code equals the callback's own code or 6565.
        startActivityForResult(signInIntent, requestCode);
	}

	protected void checkDebugSession() {
		BaseInstrumentedApp.checkDebugSession(this);
	}

	/**
	 * Resolves the activity behind the context with UtilsActivities and finishes it unless it is
	 * already finishing. Nothing happens when no activity is found.
	 */
	public static void tryFinishContextActivity(Context context) {
		Activity activityOnContext = UtilsActivities.getActivityOnContext(context);
		if (activityOnContext != null && !activityOnContext.isFinishing()) {
			activityOnContext.finish();
		}
	}

	/**
	 * request to finish with either finish or finish and move to top
	 */
	public void finishRemove() {
		// Passes DEFAULT_FINISH_CODE (1), the only code for which the fallback in finishWithCode
		// picks finishAndRemoveTask on Lollipop and newer.
		finishWithCode(DEFAULT_FINISH_CODE);
	}

	/**
	 * finish using remove or finish
	 *
	 * @param task
	 */
	public void finishWithCode(int task) {
		getLogger().debug("Activity finishWithCode({}) {} called",task);
		getLogger().debug(".. finishWithCode({}) looking up activity implemented method..", task);
		// First looks up a finish(int) method on this object by reflection and calls it with the
		// code, so a subclass that declares one takes over. A false result sends control to the
		// SDK fallback below.
		boolean finish = UtilsReflections.invokedMethodRecursive("finish", this,
				new Class[]{int.class}, new Object[]{task});
		if(!finish) {
			getLogger().warn(".. finishWithCode({}) invoking method failed - failing back to SDK finish checking SDK_INT version...", task);
			// Example: task 1 on API 21 or higher calls finishAndRemoveTask, which also removes
			// the task from recents. Task 2, or task 1 on API 19, calls plain finish().
			if (task == DEFAULT_FINISH_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getLogger().debug(".. finishWithCode({}) SDK_INT {} > preL so calling finishAndRemoveTask()", task, Build.VERSION.SDK_INT);
				finishAndRemoveTask();
			} else {
				getLogger().debug(".. finishWithCode({}) SDK_INT {} < L so calling finish()", task, Build.VERSION.SDK_INT);
				finish();
			}
		} else {
			getLogger().debug(".. finishWithCode(int) lookup method success!", task);
		}
	}

	//region members
	/**
	 * string constant for the mActionBar java.lang.reflect.Field
	 */
	public static final String ACTION_BAR_FIELD_NAME = "mActionBar";
	public static final int DEFAULT_ID = 123123;
	/**
	 * declared api
	 */
	private ActionBar fallbackActionBar;
	/**
	 * enhanced I menu inflater [icons]
	 */
	private EnhancedMenuInflater menuInflater;
	/**
	 * enhanced I menu inflater [icons]
	 */
	private EnhancedIMenuInflater iMenuInflater;
	/**
	 * new Handler() binds to the looper of the thread that constructs the activity, which is the
	 * main thread when the system creates it.
	 */
	private Handler handler = new Handler();
	/**
	 * toggles recents when the system recents activity is on top
	 */
	private Runnable recentsCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// Looks only at the first entry returned by getRunningTasks(1). When its top activity
			// is the system UI recents screen, it fires the toggle intent built in toggleRecents.
			ComponentName topActivity = ((ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
			if (topActivity != null && topActivity.getClassName().equals("com.android.systemui.recent.RecentsActivity")) {
				toggleRecents();
			}
		}
	};
	//endregion members
	//region BaseActivity::UtilityMethods

	protected AdsInterfaces getAdsInterface(Context context) {
		// The ads and events interfaces are fetched from their factories on every call; nothing is
		// cached in this class.
		return AdFactories.getAdsInterface(context);
	}

	protected EventsInterfaces getEventsInterface(Context context) {
		return EventsFactories.getEventsInterface(context);
	}

	public NativePreferences getNativeTorvavik() {
		return AdFactories.getNativeTorvavik();
	}

	@Override
	public IBinder getToken() {
		// Reads the framework's private mToken field through getActivityFieldObject and casts the
		// result to IBinder.
		return (IBinder) getActivityFieldObject(TOKEN_FIELD_NAME);
	}

	public Object getActivityFieldObject(String fieldName) {
		return ReflectionsBase.getFromClassObjectRecursiveUnchecked(this, fieldName);
	}

	public static final String TOKEN_FIELD_NAME = "mToken";

	/**
	 * Static counterpart that reads the same mToken field from any Activity instance.
	 */
	public static <A extends Activity> IBinder getToken(A a) {
		return (IBinder) getActivityFieldObject(a, TOKEN_FIELD_NAME);
	}

	public static <A extends Activity> Object getActivityFieldObject(A a, String fieldName) {
		return ReflectionsBase.getFromClassObjectRecursiveUnchecked(a, fieldName);
	}

	/**
	 * @param fieldName field
	 * @param newValue  value
	 */
	public Object setActivityFieldObject(String fieldName, Object newValue) {
		// Writes a private field of this activity by reflection. bindActionBar uses it to replace
		// or clear the framework's mActionBar.
		return ReflectionsBase.setInternal(this, fieldName, newValue, true);
	}

	/**
	 * True only when getActionBar() returns a ToolbarActionBar that reports its toolbar as
	 * present. The event overrides below use this check to guard their casts to ToolbarActionBar.
	 */
	private boolean isToolBarPresent() {
		ActionBar actionBar = getActionBar();
		return actionBar != null && (ToolbarActionBar.class.isAssignableFrom(actionBar.getClass())
				&& ((ToolbarActionBar) actionBar).isToolbarPresent());
	}

	public Object getActionBartObject() {
		return getActivityFieldObject(ACTION_BAR_FIELD_NAME);
	}

	/**
	 * Looks up the mActionBar Field on this object's class, or returns null when none is found.
	 * Its declared type decides which bar objects may be stored there.
	 */
	public Field getActionBarField() {
		return UtilsFields
                .getFieldFromObjectClassRecursivelyOrNull(this, ACTION_BAR_FIELD_NAME, true);
	}

	public void setToolbar(Toolbar toolBar) {
		bindActionBar(toolBar);
	}

	protected void bindActionBar(Toolbar toolBar) {
		// The wrapper is built on the window's current callback. If it fits the declared type of
		// mActionBar it is stored there. Otherwise it goes into fallbackActionBar and mActionBar
		// is set to null.
		ToolbarActionBar<ActionBar,Toolbar> toolbarAbar = new ToolbarActionBar<>(toolBar,this.getWindow().getCallback());
		if (isActionBarAssignableTo(toolbarAbar)) {
            setActivityFieldObject(ACTION_BAR_FIELD_NAME,toolbarAbar);
		} else {
            fallbackActionBar = toolbarAbar;
            setActivityFieldObject(ACTION_BAR_FIELD_NAME,null);
		}
		// This calls the invalidateOptionsMenu override in this class, which goes through the
		// toolbar once isToolBarPresent is true.
		this.invalidateOptionsMenu();
	}

	private boolean isActionBarAssignableTo(Object actionBar) {
		Field actionBarField = getActionBarField();
		// False when the field is missing or the candidate is null; otherwise the field's declared
		// type is checked against the candidate's runtime class.
		return actionBarField != null && actionBar != null && actionBarField.getType().isAssignableFrom(actionBar
                .getClass());
	}

	private boolean isActionBarSet() {
		return getActionBar() != null;
	}

	@Override
    @Nullable
	public ActionBar getActionBar() {
        ActionBar result;
		// fallbackActionBar takes precedence. Otherwise the reflected mActionBar value is returned
		// only if it matches the field's type, and that check also turns null into null.
		if(fallbackActionBar !=null) {
            result = fallbackActionBar;
        } else {
            Object ationBartObject = getActionBartObject();
            result = isActionBarAssignableTo(ationBartObject) ? (ActionBar) ationBartObject : null;
        }
        return result;
	}

	protected void setHeadsUp(boolean enabled, int resId4, String title) {
		ActionBar actionBar = getActionBar();
		setHeadsUp(actionBar, enabled, resId4, title);
	}

	protected void setHeadsUp(ActionBar actionBar, boolean enabled, int resId4, String title) {
		// Only a ToolbarActionBar gets the heads-up settings; any other bar, or null, is ignored
		// without error.
		if (actionBar instanceof ToolbarActionBar) {
			((ToolbarActionBar) actionBar).setHeadsAsUp(enabled, resId4, title, false);
		}
	}

	public void setHeadsAsUpLeft(boolean enabled) {
		// Passes the left_draw_32 drawable and the close string as the icon and the title.
		setHeadsUp(enabled, R.drawable.left_draw_32, getResources().getString(R.string.close));
	}

	public void setHeadsAsUpLeft(ActionBar actionBar, boolean enabled) {
		setHeadsUp(actionBar, enabled, R.drawable.left_draw_32, getResources().getString(R.string.close));
	}

	/**
	 * use ActionBar if contained
	 *
	 * @param drawableResId native resId
	 */
	public void setOverflowIcon(@DrawableRes int drawableResId) {
		// Any non-null bar is cast to ToolbarActionBar, so this expects a toolbar bound through
		// setToolbar. A bar of another type throws ClassCastException.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			ToolbarActionBar toolBarActionBar = (ToolbarActionBar) actionBar;
			toolBarActionBar.setOverflowIcon(drawableResId);
		}
	}

	/**
	 * use ActionBar if contained
	 *
	 * @param drawable Drawable
	 */
	public void setOverflowIcon(Drawable drawable) {
		// Same ToolbarActionBar precondition as the resource-id variant above.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			ToolbarActionBar toolBarActionBar = (ToolbarActionBar) actionBar;
			toolBarActionBar.setOverflowIcon(drawable);
		}
	}

	/**
	 * use ActionBar if contained
	 *
	 * @param overflowBackground color int
	 */
	public void setOverflowBackground(@ColorInt int overflowBackground) {
		// Same ToolbarActionBar precondition; the colour is applied behind the overflow icons.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			ToolbarActionBar toolBarActionBar = (ToolbarActionBar) actionBar;
			toolBarActionBar.setOverflowIconsBackgroundColor(overflowBackground);
		}
	}

	/**
	 * use ActionBar if contained
	 *
	 * @param overflowBackground Drawable
	 */
	public void setOverflowBackground(Drawable overflowBackground) {
		// Same ToolbarActionBar precondition; sets the overflow background from a Drawable.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			ToolbarActionBar toolBarActionBar = (ToolbarActionBar) actionBar;
			toolBarActionBar.setOverflowBackground(overflowBackground);
		}
	}

	/**
	 * get menu inflater
	 *
	 * @return MenuInflater
	 */
	@Override
	public MenuInflater getMenuInflater() {
		// Creates one EnhancedMenuInflater on first use and reuses it, so every menu the framework
		// inflates through getMenuInflater goes through the enhanced inflater.
		if (menuInflater == null) {
			menuInflater = new EnhancedMenuInflater(this);
		}
		return menuInflater;
	}

	/**
	 * get IEnhanced menu inflater
	 * enables icons in Menu views inside ActionBar
	 *
	 * @return EnhancedIMenuInflater
	 */
	public EnhancedIMenuInflater getIMenuInflater() {
		// A separate inflater, also created on first use, with no link to the instance returned by
		// getMenuInflater.
		if (iMenuInflater == null) {
			iMenuInflater = new EnhancedIMenuInflater(this);
		}
		return iMenuInflater;
	}


	@Override
	public void requestPermissionWithCallback(IOnRequestPermissionsCallback onRequestPermissionsResultCallback,
			final String[] permissions) {
		// The callback is stored first because both paths report through
		// onRequestPermissionsResult, which forwards to it. On Marshmallow and newer the system
		// request screen is started under request code 99. On older releases permissions are
		// granted at install time, so the answer is worked out from getMissingPermissions. That
		// answer is posted to the main looper, so it arrives later rather than inside this call.
		this.permissionCallback = onRequestPermissionsResultCallback;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermission(permissions);
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					String[] missingPermissions = UtilsPermissions.getMissingPermissions(BaseActivity.this.getActivity(),
							permissions);
					onRequestPermissionsResult(permissions, missingPermissions);
				}
			});
		}
	}

	@Override
	public void setOnPermissionCallback(IOnRequestPermissionsCallback onRequestPermissionsResultCallback) {
		this.permissionCallback = onRequestPermissionsResultCallback;
	}

	/**
	 * permission callback
	 */
	private IOnRequestPermissionsCallback permissionCallback;

	@Override
	public void onRequestPermissionsResult(String[] permissions, String[] deniedPermissions) {
		// Does nothing when no callback is registered. The callback stays registered after
		// delivery, so later results also reach it.
		if (permissionCallback != null) {
			permissionCallback.onRequestPermissionsResult(permissions, deniedPermissions);
		}
	}


	//check requestPermissionResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result goes first to the single ResultCallback2. Request code 99, the code
		// requestPermission uses, is then also decoded as a permission result.
		super.onActivityResult(requestCode, resultCode, data);
		dispatchToResultCallback(requestCode, resultCode, data);
		switch (requestCode) {
			case 99: {
				// A null data intent gives empty name and result arrays.
				String[] pNames = data != null ? data.getStringArrayExtra(
						EXTRA_REQUEST_PERMISSIONS_NAMES) : new String[0];
				int[] pResults = data != null ? data.getIntArrayExtra(
						EXTRA_REQUEST_PERMISSIONS_RESULTS) : new int[0];
				// Denied names come from the parallel results and names arrays. The callback
				// receives all requested names plus the denied subset.
				String[] deniedNames = UtilsPermissions.getDeniedNames(pResults, pNames);
				onRequestPermissionsResult(pNames, deniedNames);
			}
		}
	}

	/**
	 * dispatch to current resultCallback
	 *  @param requestCode int
	 * @param resultCode  int
	 * @param data        Intent
	 */
	private void dispatchToResultCallback(int requestCode, int resultCode, Intent data) {
        ResultCallback2 resultCallback = getResultCallback();
		// A result is delivered when its code equals the callback's own code, or when the incoming
		// code is DEFAULT_REQUEST_CODE whatever the callback's code is. Example: with callback
		// code 42, results 42 and 6565 reach it and 99 does not. The callback's boolean return is
		// ignored, and the slot is not cleared.
		if (resultCallback != null && (resultCallback.getRequestCode() == requestCode || requestCode == ResultCallback2.DEFAULT_REQUEST_CODE)) {
            resultCallback.onResultCallback(requestCode, resultCode, data);
        }
	}

	/**
	 * request query permission to vendor
	 *
	 * @param permissions String[]
	 */
	@SuppressWarnings("ResourceType")
	@TargetApi(Build.VERSION_CODES.M)
	protected void requestPermission(String[] permissions) {
		try {
			// Starts the intent from buildRequestPermissionsIntent for result under code 99. If
			// building or starting it throws, the callback is answered at once with the
			// permissions that are still missing.
			startActivityForResult(buildRequestPermissionsIntent(permissions), 99);
		} catch (Exception e) {
			getLogger().error(e.getMessage());
			e.printStackTrace();
			onRequestPermissionsResult(permissions, UtilsPermissions.getMissingPermissions(this, permissions));
		}
	}

	/**
	 * permission requesting
	 *
	 * @param permissions String@
	 * @return Intent
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public Intent buildRequestPermissionsIntent(@NonNull final String[] permissions) throws Exception {
		// Builds the platform permission-request intent, with the REQUEST_PERMISSIONS action and
		// the names extra. Its package is the value of getPermissionControllerPackageName, which
		// is called on the PackageManager by reflection.
		Intent intent = new Intent(ACTION_REQUEST_PERMISSIONS);
		intent.putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, permissions);
		Class<Object> objectClass = Object.class;
		PackageManager packageManager = this.getPackageManager();
		Object buildRequestPermissionsIntent = UtilsReflections
				.invokeMethodObjNullFor(objectClass, "getPermissionControllerPackageName", packageManager,
						new Class<?>[]{}, new Object[]{});
		// The reflective result is cast to String; a null result leaves the intent without a
		// package restriction.
		intent.setPackage((String) buildRequestPermissionsIntent);
		return intent;
	}

	/**
	 * request default panel feature
	 *
	 * @return boolean
	 */
	protected boolean requestPanelFeature() {
		// requestWindowFeature only works before any content is added to the window. That is why
		// onCreate calls this straight after super.onCreate, and why subclasses must call
		// setContentView only after that.
		return requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
	}

	protected boolean requestCustomTitle() {
		return requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	protected boolean requestNoTitle() {
		return requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * @param windowFeature int
	 * @return boolean
	 */
	protected boolean hasFeature(int windowFeature) {
		return this.getWindow().hasFeature(windowFeature);
	}

	/**
	 * create Task description
	 *
	 * @param label    String
	 * @param icon     Bitmap
	 * @param colorPrimary int
	 * @return ActivityManager.TaskDescription
	 */
	public ActivityManager.TaskDescription createTaskDescription(String label, Bitmap icon, int colorPrimary) {
		// TaskDescription does not exist below API 21, so null is returned there.
		if (Build.VERSION.SDK_INT >= 21) {
			return new ActivityManager.TaskDescription(label, icon, colorPrimary);
		}
		return null;
	}

	/**
	 * create and set task description
	 *
	 * @param label    String
	 * @param bitmap   Bitmap
	 * @param colorPrimaryDark int
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void createAndSetTaskDescription(String label, Bitmap bitmap, int colorPrimaryDark) {
		// Checked again so that setTaskDescription is never called with the null result from below
		// API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager.TaskDescription taskDescription =
                    createTaskDescription(label, bitmap, colorPrimaryDark);
			setTaskDescription(taskDescription);
		}
	}

	//endregion BaseActivitiy::UtilityMethods

	//region BaseActivity::Overrides

	public interface ResultCallback2 {
		/**
		 * Request code used when no callback is given. dispatchToResultCallback forwards results
		 * with this code to whichever callback is current.
		 */
		int DEFAULT_REQUEST_CODE = 6565;
		int getRequestCode();
		/**
		 * dispatchToResultCallback does not read the returned boolean.
		 */
		boolean onResultCallback(int requestCode, int resultCode, Intent data);
	}

	/**
	 * return whether is/was place on the back
	 *
	 * @return boolean
	 */
	protected boolean isMovedToBack() {
		// False unless setMovedToBack has run on the current intent and unsetMovedToBack has not
		// run since.
		return getIntent().getBooleanExtra(MOVED_TO_BACK_FLAG_KEY, false);
	}

	/**
	 * set moveToBack
	 *
	 * @param isRoot boolean
	 * @return boolean
	 */
	protected boolean setMovedToBack(boolean isRoot) {
		// The flag is written before moveTaskToBack and stays set even when that call returns
		// false.
		getIntent().putExtra(MOVED_TO_BACK_FLAG_KEY, true);
		return moveTaskToBack(isRoot);
	}

	/**
	 * post call move to back
	 */
	protected void unsetMovedToBack() {
		getIntent().removeExtra(MOVED_TO_BACK_FLAG_KEY);
	}


	@NonNull
	public String getAction() {
		// Never null: a null intent and a null action both map to ActionNames.ACTION_DEFAULT,
		// "default".
		return getAction(getIntent());
	}

	@NonNull
	public String getAction(Intent intent) {
		String action = intent != null ? intent.getAction() : ActionNames.ACTION_DEFAULT;
		return action != null ? action : ActionNames.ACTION_DEFAULT;
	}


	/**
	 * An annotation type used only to hold String constants; its members are implicitly static and
	 * final.
	 */
	public @interface ActionNames {
		String ACTION_MAIN = Intent.ACTION_MAIN;
		String ACTION_DEFAULT = "default";
		String ACTION_CRASH = "crash";
        String ACTION_DEBUG_SETTINGS = "debugSettings";
		/**
		 * Action that requests to launch the class passed under ACTION_NAME_LAUNCH_ACTIVITY_ACTIVITY_CLASS_KEY
		 */
        String ACTION_REQUEST_LAUNCH_ACTIVITY = "requestLaunchActivity";
    }

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Order matters: the panel feature must be requested after super.onCreate but before any
		// content is set. The signing check then runs on every creation, so the dialog can appear
		// again whenever the activity is recreated.
		super.onCreate(savedInstanceState);
        requestPanelFeature();
        doCheckSigned();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first.
		performReorderIfNeed();
	}

	/**
	 * Reads a class name from MOVE_TO_TOP_FLAG_KEY. If it names this class, nothing starts and
	 * true is returned. If it names another class, that class is started through bringToFront and
	 * false is returned. With no extra, false is returned. The extra is never removed, so each
	 * resume starts that class again.
	 */
	private boolean performReorderIfNeed() {
		boolean isReordered = false;
		String className = getIntent().getStringExtra(MOVE_TO_TOP_FLAG_KEY);
		if (className != null && !(isReordered = isActivityToMoveToFront(className))) {
			bringToFront(className);
		}
		return isReordered;
	}

	public static final String MOVE_TO_TOP_FLAG_KEY = "moveToTopFlagKey";
	public static int DEFAULT_FINISH_CODE = 1;

	private void bringToFront(String className) {
		// Uses flags 0 and no extras. When UtilsComponentName cannot resolve the name, the intent
		// has no component.
		Intent intentToReorder = getIntentForName(className, 0, null);
		startActivity(intentToReorder);
	}

	/**
	 * is class to move to the front
	 *
	 * @param moveActivityBackClassNAme String
	 * @return boolean
	 */
	protected boolean isActivityToMoveToFront(String moveActivityBackClassNAme) {
		// Compares against getSimpleName, so only an unqualified name can match. For example
		// "a.b.MainActivity" never equals "MainActivity".
		return this.getClass().getSimpleName().equals(moveActivityBackClassNAme);
	}

    public boolean isLauncherAction() {
        // Goes through getAction(), so an intent with no action reads as "default" and never
        // matches ACTION_MAIN.
        return getAction().equals(Intent.ACTION_MAIN);
    }

    /**
     * @param intent
     * @return boolean
     */
    public boolean isRequestLaunchActivityAction(Intent intent) {
        return getAction(intent).equals(ActionNames.ACTION_REQUEST_LAUNCH_ACTIVITY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the relay action is handled. Its extras are unpacked by convertToNormalIntent and
        // the result is started. setIntent is not called, so getIntent() keeps returning the
        // original intent.
        switch (getAction(intent)) {
            case ActionNames.ACTION_REQUEST_LAUNCH_ACTIVITY: {
                Intent normalIntent = convertToNormalIntent(intent);
                startActivity(normalIntent);
                break;
            }
        }
    }

    /**
     * @param launchingIntent
     * @return
     */
    protected Intent convertToNormalIntent(Intent launchingIntent) {
        // Unpacks the extras written by buildLaunchIntent. Flags fall back to NEW_TASK|CLEAR_TASK
        // only when the flags extra is absent, which is the case when the builder got -1. Example:
        // launchIntentOnActivity(ctx, Relay.class, Target.class) ends with Target started in a
        // fresh, cleared task.
        String toLaunchClass = launchingIntent.getStringExtra(ACTION_NAME_LAUNCH_ACTIVITY_ACTIVITY_CLASS_KEY);
        Bundle bundle = launchingIntent.getBundleExtra(ACTION_NAME_LAUNCH_ACTIVITY_BUNDLE_KEY);
        int defaultFlagsIfNone = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        int flags = launchingIntent
                .getIntExtra(ACTION_NAME_LAUNCH_ACTIVITY_ACTIVITY_FLAGS_KEY,defaultFlagsIfNone);
        String action = launchingIntent.getStringExtra(ACTION_NAME_LAUNCH_ACTIVITY_ACTION_KEY);
        // A missing class extra passes null to getIntentForName, and what UtilsComponentName
        // returns then decides whether the intent gets a component.
        Intent normalIntent = getIntentForName(toLaunchClass, flags, bundle);
        if (action != null) {
            normalIntent.setAction(action);
        }
        return normalIntent;
    }

    /**
     * @param className String
     * @param flagsForLaunch int
     * @param extras
     * @return
     */
    private Intent getIntentForName(String className, int flagsForLaunch, Bundle extras) {
		ComponentName nameFull = UtilsComponentName.getContextComponentNameFullOrNull(this, className);
        Intent intent = new Intent();
        if (nameFull != null) {
            intent.setComponent(nameFull);
        }
        // setFlags replaces rather than adds, so the intent carries exactly flagsForLaunch; 0
        // means no flags.
        intent.setFlags(flagsForLaunch);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * @param normalIntent
     * @return launch intent for normal intent
     */
    protected Intent convertToLaunchIntent(Intent normalIntent) {
        // Carries the normal intent's extras and flags over into the relay extras. The class extra
        // holds the component's class name whenever the intent has a component.
        Bundle extras = normalIntent.getExtras();
        int flags = normalIntent.getFlags();
		Class<?> normalIntentClass = normalIntent.getClass();
        Intent launchIntent = buildLaunchIntent(normalIntentClass, extras, flags);
        ComponentName component = normalIntent.getComponent();
        if (component != null) {
            launchIntent.putExtra(ACTION_NAME_LAUNCH_ACTIVITY_ACTIVITY_CLASS_KEY, component.getClassName());
        }
        return launchIntent;
    }

	/**
	 * keys for intent data
	 */
	private String ACTION_NAME_LAUNCH_ACTIVITY_ACTIVITY_CLASS_KEY = "requestLaunchActivityClassKey";
	private String ACTION_NAME_LAUNCH_ACTIVITY_BUNDLE_KEY = "requestLaunchActivityBundleKey";
	private String ACTION_NAME_LAUNCH_ACTIVITY_ACTIVITY_FLAGS_KEY = "requestLaunchActivityFlagsKey";
	private String ACTION_NAME_LAUNCH_ACTIVITY_ACTION_KEY = "requestLaunchActivityActionKey";

	/**
	 * Action and extra names of the platform permission-request screen, used both to build the
	 * request and to read its result.
	 */
	public static final String EXTRA_REQUEST_PERMISSIONS_NAMES =
			"android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	public static final String EXTRA_REQUEST_PERMISSIONS_RESULTS =
			"android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
	public static final String ACTION_REQUEST_PERMISSIONS =
			"android.content.pm.action.REQUEST_PERMISSIONS";


	/**
	 * launch request intent for launching activity
	 *  @param startingIntent
	 * @param toLaunchClass Class
	 */
	public void launchIntentOnActivity(Context ctx, Class<? extends Activity> startingIntent, Class<?> toLaunchClass) {
		// These overloads fill the missing pieces with a null action, a null bundle and -1 flags.
		// -1 means no flags extra is written, so the receiving activity applies its
		// NEW_TASK|CLEAR_TASK default.
		launchIntentOnActivity(ctx,startingIntent,toLaunchClass,null,null,-1);
	}

	/**
	 * launch request intent for launching activity
	 *  @param startingIntent
	 * @param toLaunchClass Class
	 * @param flagsForLaunch int
	 */
	public void launchIntentOnActivity(Context ctx, Class<? extends Activity> startingIntent, Class<?> toLaunchClass, int flagsForLaunch) {
		launchIntentOnActivity(ctx,startingIntent,toLaunchClass,null,null,flagsForLaunch);
	}

	/**
	 * launch request intent for launching activity
	 *  @param startingIntent
	 * @param toLaunchClass Class
	 * @param bundle Bundle
	 */
	public void launchIntentOnActivity(Context ctx, Class<? extends Activity> startingIntent, Class<?> toLaunchClass, Bundle bundle) {
		launchIntentOnActivity(ctx,startingIntent,toLaunchClass,null,bundle,-1);
	}


	/**
	 * launch request intent for launching activity
	 *  @param startingIntent
	 * @param toLaunchClass Class
	 * @param bundle Bundle
	 * @param flagsForLaunch int
	 */
	public void launchIntentOnActivity(Context ctx, Class<? extends Activity> startingIntent, Class<?> toLaunchClass, Bundle bundle, int flagsForLaunch) {
		launchIntentOnActivity(ctx,startingIntent,toLaunchClass,null,bundle,flagsForLaunch);
	}

	/**
	 * launch request intent for launching activity
	 *  @param startingIntent
	 * @param toLaunchClass Class
	 * @param action String
	 */
	public void launchIntentOnActivity(Context ctx, Class<? extends Activity> startingIntent, Class<?> toLaunchClass, String action) {
		launchIntentOnActivity(ctx,startingIntent,toLaunchClass,action,null,-1);
	}

	/**
	 * launch request intent for launching activity
	 *  @param startingIntent
	 * @param toLaunchClass Class
	 * @param action String
	 * @param bundle Bundle
	 */
	public void launchIntentOnActivity(Context ctx, Class<? extends Activity> startingIntent, Class<?> toLaunchClass, String action, Bundle bundle) {
		launchIntentOnActivity(ctx,startingIntent,toLaunchClass,action,bundle,-1);
	}


	/**
	 * launch request intent for launching activity
	 *  @param startingIntent
	 * @param toLaunchClass Class
	 * @param action String
	 * @param bundle Bundle
	 * @param flagsForLaunch int
	 */
	public void launchIntentOnActivity(Context ctx, Class<? extends Activity> startingIntent, Class<?> toLaunchClass, String action, Bundle bundle, int flagsForLaunch) {
		// A two-step relay: the request intent is aimed at startingIntent. When a running
		// BaseActivity of that class receives it through onNewIntent, it starts toLaunchClass.
		Intent launchIntent = buildLaunchIntent(toLaunchClass, action, bundle, flagsForLaunch);
		launchIntentOnActivity(ctx,startingIntent,launchIntent);
	}

	/**
	 * launch request intent for launching activity
	 *  @param startingIntent
	 * @param launchIntent Intent
	 */
	public void launchIntentOnActivity(Context ctx, Class<? extends Activity> startingIntent, Intent launchIntent) {
		// setClass replaces any component the intent had. The launch goes through the given
		// context, not through this activity.
		launchIntent.setClass(ctx,startingIntent);
		ctx.startActivity(launchIntent);
	}



	//build launch intent
	private Intent buildLaunchIntent(Class<?> toLaunchClass, Bundle bundle) {
		// Convenience forms that pass null or -1 for whatever they leave out.
		return buildLaunchIntent(toLaunchClass, null, bundle, -1);
	}

	private Intent buildLaunchIntent(Class<?> toLaunchClass, String action) {
		return buildLaunchIntent(toLaunchClass, action, null, -1);
	}

	private Intent buildLaunchIntent(Class<?> toLaunchClass, Bundle bundle, int flagsForLaunch) {
		return buildLaunchIntent(toLaunchClass, null, bundle, flagsForLaunch);
	}

	private Intent buildLaunchIntent(Class<?> toLaunchClass, String action, int flagsForLaunch) {
		return buildLaunchIntent(toLaunchClass, action, null, flagsForLaunch);
	}

	/**
	 * build intent for request launch activity
	 *
	 * @param toLaunchClass Class
	 * @param action String
	 * @param bundle Bundle
	 * @return Intent
	 */
	private Intent buildLaunchIntent(Class<?> toLaunchClass, String action, Bundle bundle, int flagsForLaunch) {
		// Adds each extra only when it is given: a null action, a null bundle and -1 flags are
		// left out, so convertToNormalIntent applies its own defaults. toLaunchClass must not be
		// null, because getName is called on it.
		Intent intent = new Intent();
		intent.setAction(ActionNames.ACTION_REQUEST_LAUNCH_ACTIVITY);
		intent.putExtra(ACTION_NAME_LAUNCH_ACTIVITY_ACTIVITY_CLASS_KEY, toLaunchClass.getName());
		if (action != null) {
			intent.putExtra(ACTION_NAME_LAUNCH_ACTIVITY_ACTION_KEY, action);
		}
		if (bundle != null) {
			intent.putExtra(ACTION_NAME_LAUNCH_ACTIVITY_BUNDLE_KEY, bundle);
		}
		if (flagsForLaunch != -1) {
			intent.putExtra(ACTION_NAME_LAUNCH_ACTIVITY_ACTIVITY_FLAGS_KEY, flagsForLaunch);
		}
		return intent;
	}

	public boolean isDebugSettingsAction() {
		return getAction().equals(ActionNames.ACTION_DEBUG_SETTINGS);
	}

	//endregion BasaActivity::Overrides

	//region BaseActivity::Overrides-3

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void toggleRecents() {
        // Targets the system UI recents activity directly with its toggle action.
        // EXCLUDE_FROM_RECENTS keeps this launch from adding a recents entry of its own.
        // recentsCheckRunnable is the only caller in this class.
        Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
        closeRecents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ComponentName recents = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
		closeRecents.setComponent(recents);
		this.startActivity(closeRecents);
	}

	//endregion BasaActivity::Overrides-3

	//region SwipeListener
	/***
	 * the swipe listener, does not consume the event
	 *
	 * @param view
	 * @param swipeType
	 * @return false
	 */
	@Override
	public boolean onSwipeEvent(ActivityViewHost view, int swipeType) {
		// Subclasses override this to consume swipes; returning false reports the swipe as not
		// consumed.
		return false;
	}
	//endregion SwipeListener

	//region configuration changes
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passed on to the toolbar bar only when one is present, after the framework has handled
		// the change.
		if (isToolBarPresent()) {
			((ToolbarActionBar) getActionBar()).onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first tries to collapse an expanded action view in the toolbar. Default back
		// handling runs only when there is no toolbar or nothing was collapsed.
		if (!(isToolBarPresent() && ((ToolbarActionBar) getActionBar()).collapseActionView())) {
			super.onBackPressed();
		}
	}
	//endregion configuration changes
	//region view events
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// super always runs first. A MENU key event that the toolbar handles forces true, even
		// when super returned false.
		boolean isDispatched = super.dispatchKeyEvent(event);
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && isToolBarPresent()
				&& ((ToolbarActionBar) getActionBar()).onMenuKeyEvent(event)) {
			isDispatched = true;
		}
		return isDispatched;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		boolean result;
		// For the action-bar feature, the toolbar is told its menu became visible and true is
		// returned without calling super. Every other feature gets default handling.
		switch (featureId) {
			case Window.FEATURE_ACTION_BAR:
				if (isToolBarPresent()) {
					((ToolbarActionBar) getActionBar()).dispatchMenuVisibilityChanged(true);
				}
				result = true;
				break;
			default:
				result = super.onMenuOpened(featureId, menu);
				break;
		}
		return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home, the up arrow, in the options panel finishes this activity; other items and
		// features go to super.
		switch (featureId) {
			case Window.FEATURE_OPTIONS_PANEL:
				switch (item.getItemId()) {
					case android.R.id.home:
						finish();
						return true;
					default:
						return super.onMenuItemSelected(featureId, item);
				}
			default:
				return super.onMenuItemSelected(featureId, item);
		}

	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		// Counterpart of onMenuOpened: action-bar panel closes are reported to the toolbar as the
		// menu becoming hidden, and super is skipped.
		switch (featureId) {
			case Window.FEATURE_ACTION_BAR:
				if (isToolBarPresent()) {
					((ToolbarActionBar) getActionBar()).dispatchMenuVisibilityChanged(false);
				}
				break;
			default:
				super.onPanelClosed(featureId, menu);
				break;
		}
	}

	@Override
	public void invalidateOptionsMenu() {
		// Without a toolbar the framework path runs. With one, nothing happens unless the window
		// has FEATURE_OPTIONS_PANEL, which onCreate requests through requestPanelFeature.
		if (!isToolBarPresent()) {
			super.invalidateOptionsMenu();
			return;
		}
		final Window window = this.getWindow();
		if (window != null && window.hasFeature(Window.FEATURE_OPTIONS_PANEL)) {
			// let the toolbar action bar invalidate its menu,
			// the panel menu is invalidated only when it did not
			if (isToolBarPresent() && !((ToolbarActionBar) getActionBar()).invalidateOptionsMenu()) {
				window.invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
			}
		}
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return super.onPreparePanel(featureId, view, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	protected boolean onPrepareOptionsPanel(View view, Menu menu) {
		// Fixes featureId to FEATURE_OPTIONS_PANEL and defers to the framework's onPreparePanel.
		return super.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, view, menu);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return super.onCreatePanelMenu(featureId, menu);
	}


	//endregion view events

	//region misc

	/**
	 * @param activity Activity
	 * @return boolean
	 */
	public static boolean isApplicationBroughtToBackground(Activity activity) {
		// Compares the top activity of the most recent task with every activity declared in this
		// package. A match means the app is in front and returns false. No match, or an empty task
		// list, returns true. An unknown package name returns false.
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			try {
				PackageManager pm = UtilsPackages.getContextPackageManagerOrNull(activity);
				String contextPackageName = UtilsContext.getContextPackageName(activity);
				PackageInfo packageInfo = pm != null ? pm.getPackageInfo(contextPackageName, PackageManager.GET_ACTIVITIES) : null;
				for (ActivityInfo activityInfo :
						packageInfo.activities) {
					// Both sides are fully qualified class names; for example a top activity
					// "a.b.Main" matches a declared "a.b.Main" and yields false.
					if (topActivity.getClassName().equals(activityInfo.name)) {
						return false;
					}
				}
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false; // can't find packageName
			}
		}
		return true;
	}

	/**
	 * is application brought to background - check whether put to background null
	 *
	 * @param context Context
	 * @return boolean
	 */
	public static boolean isApplicationBroughtToBackgroundC(Context context) {
		// With no discard list, any top activity from another package counts as background.
		return isApplicationBroughtToBackgroundC(context, null);
	}

	/**
	 * @param context Context
	 * @return List @link{RunningTaskInfo}
	 */
	@Nullable
	protected static List<ActivityManager.RunningTaskInfo> getTopTask(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Null when no ActivityManager is returned; otherwise a list of at most one task.
		return am != null ? am.getRunningTasks(1) : null;
	}

	/**
	 * get top componnentName
	 *
	 * @param context Context
	 * @return ComponentName
	 */
	@Nullable
    protected static ComponentName getTopTaskComponentName(Context context) {
        List<ActivityManager.RunningTaskInfo> topTask = getTopTask(context);
        // The top activity of the most recent task, or null when the list is empty.
        return !topTask.isEmpty() ? topTask.get(0).topActivity : null;
	}

	/**
	 * is application brought to background check whether put to background but discard that classes from the list
	 *
	 * @param context      Context
	 * @param discardCLasses List@link{ComponentName}
	 * @return boolean
	 */
    public static boolean isApplicationBroughtToBackgroundC(Context context, List<ComponentName> discardCLasses) {
        // Decides by package first: when the top component is unknown or belongs to this app's
        // package, the app is in front. Otherwise the app counts as in the background unless the
        // top class name appears in discardCLasses; packages are not compared there. Example: with
        // getSkipComponents(), the system permission screen on top returns false.
        ComponentName topTaskComponentName = getTopTaskComponentName(context);
        String contextPackageName = UtilsContext.getContextPackageName(context);
        if (topTaskComponentName == null || topTaskComponentName.getPackageName().equals(contextPackageName)) {
            return false;
        }
        boolean discard = false;
		if (discardCLasses != null && !discardCLasses.isEmpty()) {
			for (ComponentName cn : discardCLasses) {
				if (topTaskComponentName.getClassName().equals(cn.getClassName())) {
					discard = true;
					break;
				}
			}
        }
        return !discard;
	}

	protected ComponentName getGrantPermissionActivityComponent() {
		// The system permission-grant screen; only its class name matters in the discard check.
		return new ComponentName("com.android.packageinstaller","com.android.packageinstaller.permission.ui.GrantPermissionsActivity");
	}

	protected ComponentName getVendingComponent() {
		return new ComponentName("com.android.vending","com.google.android.finsky.activities.MainActivity");
	}

	/**
	 * @return List
	 */
	protected List<ComponentName> getSkipComponents() {
		// An anonymous ArrayList subclass filled in an instance initializer. Each call returns a
		// new list holding the two components above.
		return new ArrayList<ComponentName>() {
			{
				add(getGrantPermissionActivityComponent());
				add(getVendingComponent());
			}
		};
	}

	//endregion misc
}
