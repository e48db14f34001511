/*
 * Looks up which package hosts the location service from the settings, then binds to that
 * package's LocationService component to run one of three remote operations: start a stored
 * location by index, list the stored locations so the user can pick one in a themed dialog, or add
 * a new location. Each operation builds a one-off IOnService and hands it to
 * UtilsServices.connectService, and its onConnected calls the remote ILocationService and reports
 * to an IOnSimpleLocation callback. A failed bind reports -5 and a connection exception reports
 * -4. Listing passes the fetched array to a Handler so the picker dialog is built inside a posted
 * Runnable. A separate error dialog shows the message for a result code and, for -2 and -3, offers
 * a setup step followed by a retry.
 */
package pl.torvavik.projects.android.common.utils.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.net.BindException;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.services.IOnService;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsComponentNameBase;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.os.settings.themes.UtilsThemes;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.common.services.location.ILocationService;
import pl.torvavik.projects.android.common.services.location.IOnSimpleLocation;
import pl.torvavik.projects.android.common.services.location.ISimpleLocation;
import pl.torvavik.projects.android.common.services.location.ISimpleLocationCurrent;
import pl.torvavik.projects.android.common.services.location.LocationService;
import pl.torvavik.projects.android.common.services.location.SimpleLocation;
import pl.torvavik.projects.android.common.services.location.SimpleLocationAdapter;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.pkgs.PkgEcoins;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

@Keep
public class UtilsLocationServiceApi {

    private static final boolean _debugConnection = false;

    /**
     * Reads the package name of the given context and compares it, using
     * UtilsObjects.equalsNonNulls, with the package configured for the location service.
     */
    @Keep
    public static boolean isLocationServicePkgContext(Context context, ISettings settings) {
        String pkgName = UtilsContext.getContextPackageName(context);
        return isLocationServicePkgContext(settings, pkgName);
    }

    @Keep
    public static boolean isLocationServicePkgContext(ISettings settings, String contextPkgName) {
        String pkgName = getLocationServicePkg(settings);
        return UtilsObjects.equalsNonNulls(pkgName, contextPkgName);
    }

    /**
     * The package comes from a PkgEcoins lookup under LOCATION_SERVICE_PKG_NAME, so every
     * settings-based overload in this class targets whatever package that lookup yields.
     */
    @Keep
    public static String getLocationServicePkg(ISettings settings) {
        return PkgEcoins.acquirePkgName(settings, EcoinsAppConst.Key.LOCATION_SERVICE_PKG_NAME);
    }

    /**
     * Combines the configured package with the LocationService class name; a null result from
     * getComponentNameFullOrNull is passed on to connectService unchanged.
     */
    @Keep
    private static ComponentName getLocationServiceComponentName(ISettings settings) {
        return UtilsComponentNameBase.getComponentNameFullOrNull(getLocationServicePkg(settings), LocationService.class.getName());
    }

    /**
     * Takes an explicit package name; the settings overloads of getLocationData and
     * addLocationData resolve the package first and then call this, which yields the same
     * component as the settings-based variant.
     */
    @Keep
    private static ComponentName getLocationServiceComponentName(String contextPkgName) {
        return UtilsComponentNameBase.getComponentNameFullOrNull(contextPkgName, LocationService.class.getName());
    }


    /**
     * Compares cmp, using UtilsObjects.equalsNonNulls, with the component built from the
     * configured package and the LocationService class name.
     */
    @Keep
    public static boolean isLocationServiceComponentName(ISettings settings, ComponentName cmp) {
        ComponentName iLocationServiceCmp = getLocationServiceComponentName(settings);
        return UtilsObjects.equalsNonNulls(cmp, iLocationServiceCmp);
    }



    @Keep
    public static void setLocationData(final Context context, ISettings settings, final int locationIndex, final IOnSimpleLocation callbacks) {
        ComponentName iLocationServiceCmp = getLocationServiceComponentName(settings);
        setLocationData(context, iLocationServiceCmp, locationIndex, callbacks);
    }

    /**
     * Binds to the service and asks it to start the location at locationIndex. A start code of
     * exactly 1 counts as success, and the service's current location id and value are then passed
     * to onLocationSelected; every other code goes to onLocationError. All of these callbacks
     * return false.
     */
    @Keep
    public static void setLocationData(final Context context, final ComponentName iLocationServiceCmp, final int locationIndex, final IOnSimpleLocation iOnSimpleLocation) {
        IOnService iOnService = new IOnService() {
            @Override
            @Keep
            public boolean onDisconnected(ComponentName name) {return false;}

            @Override
            @Keep
            public boolean onConnected(ComponentName name, IBinder service) {
                ILocationService remote = LocationService.Stub.asInterface(service);
                // Starting from -5 makes a null remote interface report the same code as a failed
                // bind, without calling start.
                int code = -5;
                if(UtilsObjects.nonNull(remote)) {
                    code = remote.start(locationIndex);
                }
                if (UtilsObjects.nonNull(iOnSimpleLocation)) {
                    // Example: start returns 1, so the current location is fetched; start returns
                    // -2, so onLocationError(-2) is called. When the callback is null the start
                    // call still happens, but nothing is reported.
                    if(code != 1) {
                        iOnSimpleLocation.onLocationError(code);
                    } else {
                        // remote cannot be null here, because code can only equal 1 after
                        // remote.start has run.
                        ISimpleLocationCurrent current = remote.getISimpleLocationCurrent();
                        if(UtilsObjects.nonNull(current)){
                            iOnSimpleLocation.onLocationSelected(current.getId(), current.get());
                        } else {
                            // -1 marks the case where start reported success but the service
                            // returned no current location.
                            iOnSimpleLocation.onLocationError(-1);
                        }
                    }
                }
                return false;
            }

            @Override
            @Keep
            public void onBind(ComponentName name, boolean result) throws BindException {
                // A failed bind never reaches onConnected, so this is the only report the caller
                // gets in that case.
                if(!result && UtilsObjects.nonNull(iOnSimpleLocation)) {

                    iOnSimpleLocation.onLocationError(-5);
                }
            }

            @Override
            @Keep
            public boolean doLogOperations() {
                return false;
            }

            @Override
            @Keep
            public void onException(ComponentName name, Exception e) {
                // Any exception during connection handling maps to -4, whatever its type.
                if(UtilsObjects.nonNull(iOnSimpleLocation)) {
                    iOnSimpleLocation.onLocationError(-4);
                }
            }
        };
        // The connection completes asynchronously, so results reach the caller only through the
        // callbacks above, never through a return value.
        UtilsServices.connectService(context, iLocationServiceCmp, iOnService);
    }

    @Keep
    public static void getLocationData(final Context context, ISettings settings, final IOnSimpleLocation iOnSimpleLocation) {
        // Resolves the package first and then uses the package-name overload to build the
        // component.
        ComponentName pkgName = getLocationServiceComponentName(getLocationServicePkg(settings));
        getLocationData(context, settings, pkgName, iOnSimpleLocation);
    }

    @Keep
    public static void getLocationData(final Context context, final ISettings settings, final ComponentName iLocationServiceComponentName, final IOnSimpleLocation iOnSimpleLocation) {
        IOnService iOnService = new IOnService() {
            @Override
            @Keep
            public boolean onDisconnected(ComponentName name) {return false;}

            @Override
            @Keep
            public boolean onConnected(ComponentName name, IBinder service) {
                // When no remote interface is obtained, -5 is reported and no dialog is posted.
                ILocationService remote = LocationService.Stub.asInterface(service);
                // When no remote interface is obtained, -5 is reported and no dialog is posted.
                ISimpleLocation[] result = null;
                if(UtilsObjects.nonNull(remote)) {
                    result = remote.getLocations();
                } else {
                    if(UtilsObjects.nonNull(iOnSimpleLocation)) {
                        iOnSimpleLocation.onLocationError(-5);
                    }
                    return false;
                }
                // The dialog is not built inside this callback; postShowDialog runs it through a
                // Handler. The array is passed on exactly as getLocations returned it.
                postShowDialog(context, settings, result, remote, iOnSimpleLocation);
                return false;
            }

            @Override
            @Keep
            @NonCallerThread
            public void onBind(ComponentName name, boolean result) throws BindException {
                if(!result && UtilsObjects.nonNull(iOnSimpleLocation)) {
                    iOnSimpleLocation.onLocationError(-5);
                }
            }

            @Override
            @Keep
            @NonCallerThread
            public boolean doLogOperations() {
                return false;
            }

            @Override
            @Keep
            @NonCallerThread
            public void onException(ComponentName name, Exception e) {
                if(UtilsObjects.nonNull(iOnSimpleLocation)) {
                    iOnSimpleLocation.onLocationError(-4);
                }
            }
        };
        UtilsServices.connectService(context, iLocationServiceComponentName, iOnService);
    }

    /**
     * Builds a non-cancelable list dialog of the locations. Its background is the bounded
     * translucent form of the theme's primary color, with the default ExtDrawable's bounded colour
     * supplied as the fallback argument. Tapping row n reports (n, adapter item n) and closes the
     * dialog. The cancel button is the only other way out, and this method attaches no callback to
     * it.
     */
    @Keep
    private static void postShowDialog(final Context context, final ISettings settings, final ISimpleLocation[] result, final ILocationService remote, final IOnSimpleLocation iOnSimpleLocation) {
        // The Handler uses the looper that UtilsLooper.ensureLooper returns for a null argument,
        // and all view creation happens inside the posted Runnable.
        Handler handler = new Handler(UtilsLooper.ensureLooper(null));
        handler.post(new Runnable() {
            @Override
            @Keep
            public void run() {
                final ExtendedDialog extendedDialog = ExtendedDialog.createThemedDialog(context, settings, R.string.select_place_title)
                        .applyExDrawableColorToMessage().setCancelableAll(false)
                        .setDismissButton(R.string.cancel_text);
                ListView list = extendedDialog.addListViewIfNone();
                ITheme theme = UtilsThemes.get(settings);
                IExtDrawable color = UtilsThemes.getPrimary(theme);
                int colorBack = UtilsThemes
                        .getBoundedTransColorOf(color, ExtDrawable.getDEFAULT().getBoundedTransExColor());
                list.setBackgroundColor(colorBack);
                // The array is wrapped as a list in its original order, so adapter positions equal
                // array indices, and the reported position is the index into the getLocations
                // result.
                final SimpleLocationAdapter simpleLocationAdapter = new SimpleLocationAdapter(ArraysManipulation.asListImpl(result));
                list.setAdapter(simpleLocationAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    /**
                     * Callback method to be invoked when an item in this AdapterView has
                     * been clicked.
                     * <p/>
                     * Implementers can call getItemAtPosition(position) if they need
                     * to access the data associated with the selected item.
                     *
                     * @param parent   The AdapterView where the click happened.
                     * @param view     The view within the AdapterView that was clicked (this
                     *                 will be a view provided by the adapter)
                     * @param position The position of the view in the adapter.
                     * @param id       The row id of the item that was clicked.
                     */
                    @Override
                    @Keep
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (UtilsObjects.nonNull(iOnSimpleLocation)) {
                            // The list position is reported as the id, whereas setLocationData
                            // reports the id that the service's current location returns.
                            iOnSimpleLocation.onLocationSelected(position, simpleLocationAdapter.getItem(position));
                        }
                        // The dialog is dismissed after every tap, even when there is no callback
                        // to notify.
                        extendedDialog.dismiss();
                    }
                });
                extendedDialog.show();
            }
        });
    }

    @Keep
    public static void addLocationData(final Context context, ISettings settings, final SimpleLocation simpleLocation, final IOnSimpleLocation iOnSimpleLocation) {
        // Resolves the component from the configured package, the same way getLocationData does,
        // before delegating.
        ComponentName pkgName = getLocationServiceComponentName(getLocationServicePkg(settings));
        addLocationData(context, pkgName, simpleLocation, iOnSimpleLocation);
    }

    /**
     * Binds to the service and asks it to store simpleLocation. The returned code splits three
     * ways: below 1 is reported as an error, above 1 is reported as a selection that uses the code
     * as the id, and exactly 1 produces no callback at all.
     */
    @Keep
    public static void addLocationData(Context context, ComponentName iLocationServiceCmp, final SimpleLocation simpleLocation, final IOnSimpleLocation iOnSimpleLocation) {
        IOnService iOnService = new IOnService() {
            @Override
            @Keep
            @VaryThread
            public boolean onDisconnected(ComponentName name) {return false;}

            @Override
            @Keep
            @VaryThread
            public boolean onConnected(ComponentName name, IBinder service) {
                ILocationService remote = LocationService.Stub.asInterface(service);
                // As in setLocationData, -5 stands in when the remote interface is null, so
                // addLocation is never called on a null reference.
                int code = -5;
                if(UtilsObjects.nonNull(remote)) {
                    code = remote.addLocation(simpleLocation);
                }
                if (UtilsObjects.nonNull(iOnSimpleLocation)) {
                    // Example: addLocation returns 0, giving onLocationError(0); it returns 7,
                    // giving onLocationSelected(7, simpleLocation); it returns 1, and neither
                    // method is called.
                    if(code<1) {
                        iOnSimpleLocation.onLocationError(code);

                    } else if(code>1) {
                        iOnSimpleLocation.onLocationSelected(code, simpleLocation);
                    }
                }
                return false;
            }

            @Override
            @Keep
            @VaryThread
            public void onBind(ComponentName name, boolean result) throws BindException {
                // A failed bind reports -5, the same code as a missing remote interface in
                // onConnected.
                if(!result && UtilsObjects.nonNull(iOnSimpleLocation)) {
                    iOnSimpleLocation.onLocationError(-5);
                }
            }

            @Override
            @Keep
            @VaryThread
            public boolean doLogOperations() {
                return false;
            }

            @Override
            @Keep
            @VaryThread
            public void onException(ComponentName name, Exception e) {
                // -4 again covers any exception, which keeps the error codes the same across all
                // three operations.
                if(UtilsObjects.nonNull(iOnSimpleLocation)) {
                    iOnSimpleLocation.onLocationError(-4);
                }
            }
        };
        UtilsServices.connectService(context, iLocationServiceCmp, iOnService);
    }

    /**
     * Shows a non-cancelable dialog whose message resource comes from
     * LocationService.getMessageResId(error), so it accepts the same codes the callbacks above
     * report. It is flagged not to dismiss when stopping without finishing, and it is queued on
     * the main thread through showOnMainQueUnconditionally.
     */
    public static void onLocationErrorDialog(final Context context, ISettings settings, final int error, final Runnable retry) {
        final ExtendedDialog extendedDialog = ExtendedDialog.createThemedDialog(context, settings, R.string.mock_location_set_error)
                .setMessage(LocationService.getMessageResId(error))
                .applyExDrawableColorToMessage().setCancelableAll(false).setDoNotDismissWhenNotFinishingOnStop(true);
        // Only -2 and -3 get the setup path; every other code, such as -1, -4 or -5, gets a single
        // OK button.
        if(error==-3 || error == -2) {
            extendedDialog.setDismissButton(R.string.cancel_text);
            extendedDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.setup, new DialogInterface.OnClickListener() {
                @Override
                @Keep
                public void onClick(DialogInterface dialog, int which) {
                    // Tries to open the developer settings screen. The result of
                    // tryStartActivityIntent is not acted on, so the retry button is installed
                    // even when no activity started.
                    Intent shwDevSets = UtilsIntent.getShowDelveloperSettingsIntent();
                    if(!UtilsIntent.tryStartActivityIntent(context, shwDevSets)) {

                    }
                    // With a null retry, the positive button keeps its setup action, and tapping
                    // it again simply reopens the settings.
                    if(UtilsObjects.nonNull(retry)) {
                        // Replaces the positive button with a retry action that dismisses the
                        // dialog before running retry, so a retry that fails can open a fresh
                        // error dialog without stacking on this one.
                        extendedDialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            @Keep
                            public void onClick(DialogInterface dialog, int which) {
                                ExtendedDialog.dismissDialog(dialog);
                                retry.run();
                            }
                        });
                    }

                }
            });
        } else {
            extendedDialog.setDismissButton(R.string.OK);
        }
        extendedDialog.showOnMainQueUnconditionally();
    }
}
