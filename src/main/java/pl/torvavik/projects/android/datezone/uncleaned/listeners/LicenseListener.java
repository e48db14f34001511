/*
 * Turns a dialog into a license-key prompt when the settings are "pro.v1" or "beta.v1", then
 * checks the entered key with the service. adjust rewires the dialog: it adds an about icon, swaps
 * button 22 for cancel button 23, formats the expired-license text and adds a prompt. The prompt
 * sends action "vlic" with the key and version variant, using this object as the response
 * processor. onRawResponseSerializable reads the JSON "result"; on success it stores the
 * activation packet and saves it. Every outcome, success included, goes as a ServiceErrorException
 * through onError to the hosting ServiceInformHandlerActivity. Settings must be set before adjust
 * runs and before any response arrives.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

import pl.torvavik.base.android.activities.ServiceInformHandlerActivity;
import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.dialogs.ExtendedDialog2;
import pl.torvavik.base.android.dialogs.interfaces.IOnInput;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.ServiceErrorException;
import pl.torvavik.base.common.license.LicenseInfo;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.settings.device.AndroidBaseDevice;
import pl.torvavik.projects.android.common.listeners.DialogAdjuster;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.datezone.uncleaned.utils.WindowType;

public class LicenseListener extends DismissErrorListener implements GetRawSerializableResponse.RawSerializableProcessor , DialogAdjuster {

    /**
     * Dialog captured by adjust and used by the button, response and error callbacks. It stays
     * null unless adjust ran on an ExtendedDialog with pro or beta settings.
     */
    private ExtendedDialog _extendedDialog;
    private ISettings _settings;
    @Override
    public ISettings getSettings() {
        return _settings;
    }

    @Override
    public void setSettings(ISettings settings) {
        _settings = settings;
    }

    @Override
    public void adjust(DialogInterface dialog) {
        ISettings settings = getSettings();
        // Any other settings, or null settings, leave the dialog untouched.
        if(settings != null && (settings.is("pro.v1") || settings.is("beta.v1")) ) {
            if (dialog != null && ExtendedDialog.class.isAssignableFrom(dialog.getClass())) {
                _extendedDialog = (ExtendedDialog) dialog;
                _extendedDialog.setIcon(R.drawable.info_draw_32,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WindowType.ABOUT_INFO.createDialog(_extendedDialog.getContext()).show();
                    }
                });
                final String versionVariant = settings.getVariantWithVersion();
                Resources resources = _extendedDialog.getResources();
                _extendedDialog.removeButton(22);
                // Cancel routes to this class's onClick. That method passes the click to
                // DismissErrorListener only when the settings are not "pro.v1".
                _extendedDialog.setButton(23, resources.getString(R.string.cancel_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LicenseListener.this.onClick(_extendedDialog,23);
                    }
                });


                    // prepare to replace and format expired info text
                    String string1 = resources.getString(R.string.license_pro_expired);
                    // The backslash makes STRING_DOLAR match literally when followed by "1". Those
                    // placeholders are replaced with the site address first; only then is every
                    // remaining STRING_DOLAR replaced with the variant. In the reverse order, the
                    // variant would consume the site placeholder's marker.
                    String patterStr = "\\" + AsciiStrings.STRING_DOLAR + "1";
                    String s = Pattern.compile(patterStr).matcher(string1).replaceAll(URLS.Torvavik.FULL_SECURE_APP_SITE_ADDRESS_NO_PORT);
                    _extendedDialog.setMessage(s.replace(AsciiStrings.STRING_DOLAR, versionVariant));

                    // On input, the keyboard is hidden. An empty key only sets an error on the
                    // field. A non-empty key disables button 22, labels it as checking, and queues
                    // the request.
                    _extendedDialog.addPromptView(new IOnInput<ExtendedDialog2>() {
                        @Override
                        public boolean onInputGathered(ExtendedDialog2 sender, CharSequence input) {
                            UtilsApp.hideSoftInput(sender.getContext());
                            EditText view = sender.getPromptInputView();
                            if (view != null) {
                                Editable text = view.getText();
                                if (text != null && !text.toString().isEmpty()) {
                                    // Guarded because button 22 may be absent after the removal
                                    // above.
                                    ThinButton button = _extendedDialog.getButton(22);
                                    if (button != null) {
                                        button.setEnabled(false);
                                        button.setText(R.string.checking_license);
                                    }

                                    String lic_key = text.toString();
                                    String pairAction = UtilsHttp.getPairUnEncoded("a", "vlic");
                                    String lic = UtilsHttp.getPairUnEncoded("lic", lic_key);
                                    String lict = UtilsHttp.getPairUnEncoded("lict", versionVariant);
                                    // The query carries the a, lic and lict pairs. LicenseInfo
                                    // carries the key and variant through to the response
                                    // callback.
                                    String query = UtilsHttp.joinPairs(pairAction, lic, lict);

                                    (new GetRawSerializableResponse<>(LicenseListener.this,
                                            new LicenseInfo(lic_key, versionVariant),
                                            URLS.Torvavik.ClientServiceAddresses.GET_VALIDATE_REG_CODE, query)).executeSelfOnProcessor();
                                    } else {
                                        String errorText = resources.getString(R.string.missing_license_key);
                                        view.setError(errorText);
                                    }
                                }
                                return false;

                        }

                        @Override
                        public void onDismiss(ExtendedDialog2 sender) {

                        }

                        @Override
                        public void onCancel(ExtendedDialog2 sender) {

                        }

                        @Override
                        public boolean onAdd(ExtendedDialog2 sender) {
                            return false;
                        }
                    }, resources.getString(R.string.OK));
                    _extendedDialog.getPromptInputView().setHint(resources.getString(R.string.license_key_hint));

            }
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(getSettings() == null || !getSettings().is("pro.v1")) {
            super.onClick(dialog, which);
        }
    }

    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse httpRawResponse, Serializable serializable) {
        // Responses are handled only under a ServiceInformHandlerActivity; for any other host they
        // are dropped silently.
        Activity activity = getActivity();
        if(activity != null && ServiceInformHandlerActivity.class.isAssignableFrom(activity.getClass())) {
            if(_extendedDialog != null && _extendedDialog.isShowing())
                _extendedDialog.dismiss();

            ServiceInformHandlerActivity activitySis = (ServiceInformHandlerActivity) activity;
            HashMap<String,String> results = JsonMap.tryGetFromHttpRawResponse(httpRawResponse);
            String result = ((results != null) ? results.get("result") :null);
            // Any result other than "error" counts as success. A missing map or a missing "result"
            // key falls to the failure branch.
            if(result != null && !result.equals("error")) {

                // The variant comes from the LicenseInfo sent with the request, not from the
                // current settings.
                final String versionVariant = GetRawSerializableResponse.SerializableWrapper.unwrapWrappedSerializable(LicenseInfo.class,serializable).getVersionVariant();
                Context appContext = getSettings().getContext();
                final IActivation activation = getSettings().getApplicationSafe().getAppActivation();
                int resultId = activation.addPacketFromResponse(httpRawResponse);
                // Only the result id -139 triggers saving the activation for that variant. A
                // failed save turns the id into -140, and either id is then reported.
                if (resultId == -139) {
                    AndroidBaseDevice deviceSafe = (AndroidBaseDevice) getSettings().getDeviceSafe();
                    boolean saved = AndroidBaseDevice.saveActivation(appContext, versionVariant, activation);
                    if(!saved) {
                        resultId = -140;
                    }
                }
                // Even a success is shown through onError. The message callback formats the
                // expired-license text the same way adjust does.
                onError(requestCode, serializable, new ServiceErrorException(resultId).setOnMessageGetCallback(new IOnExceptionMessage() {
                    @Override
                    public String onMessageGet(String message, int resForId) {
                        if (resForId == R.string.license_pro_expired) {
                            String repSite = AsciiStrings.STRING_DOLAR + "1";
                            message = message.replaceAll(repSite, URLS.Torvavik.FULL_SECURE_APP_SITE_ADDRESS_NO_PORT);
                            message = message.replace(AsciiStrings.STRING_DOLAR,versionVariant);
                        }
                        return message;
                    }
                }));
            } else {
                // With an HTTP 200 status the parsed map, which may be null, becomes the
                // exception. For any other status, or no response, -404 is reported.
                onError(requestCode, serializable, (isResultOk(httpRawResponse) ? (new ServiceErrorException(results)) : new ServiceErrorException(-404)) );
            }

        }

    }

    private boolean isResultOk(IHttpRawResponse httpRawResponse) {
        return httpRawResponse != null && httpRawResponse.isStatus200();
    }


    @Override
    public void onError(int requestCode, Serializable serializable, Exception e) {
        // Sends e with code 31 through the activity's inform handler, showing an OK liner.
        // Clicking the liner calls DismissErrorListener.onClick with button 22, which bypasses
        // this class's pro.v1 check.
        Activity activity = getActivity();
        if(activity != null && ServiceInformHandlerActivity.class.isAssignableFrom(activity.getClass())) {
            ServiceInformHandlerActivity activitySis = (ServiceInformHandlerActivity) activity;
            activitySis.sendExceptionViaInformHandler(31, e, new LinerListener() {
                @Override
                public void onErrorFromHandler(MessageManager.TextMessage errorFromHandler) {

                }

                @Override
                public String onLinerShow(Liner liner) {
                    return activity.getResources().getString(R.string.OK);
                }

                @Override
                public boolean onLinerClick(Liner liner) {
                    LicenseListener.super.onClick(_extendedDialog, 22);
                    return true;
                }
            });
        }
    }

    @Override
    public Context getRRContext() {
        // Throws NullPointerException if settings were never set; getExecutorProcessor depends on
        // this too.
        return getSettings().getContext();
    }

    @Override
    public String getCookies() {
        return null;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(getRRContext());
    }

}
