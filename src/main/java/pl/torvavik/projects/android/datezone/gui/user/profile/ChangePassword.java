/*
 * Pager page where the signed-in user changes their password. Clicking the button reads the old
 * and new password fields and sends them, with a save flag, as a query to the change-password URL
 * through GetRawSerializableResponse. An anonymous processor supplies the executor, context,
 * settings and session cookies, and handles the reply. If the reply message contains either
 * changed marker, the new password is stored on the current user and both fields are cleared.
 * Reply messages and exceptions are both reported through the inform handler.
 */
package pl.torvavik.projects.android.datezone.gui.user.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.Serializable;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.utils.DatezoneConstants;

public class ChangePassword extends PagerFragment {

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }



    @Override
    public String onGetTitle(Context context) {
        // Gives an empty string rather than null when there is no context, so the caller always
        // gets a title string.
        return context != null ? context.getResources().getString(R.string.change_password_fragment_title)
                : AsciiStrings.STRING_EMPTY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false leaves attaching the view to the container; the value returned by super is
        // discarded and this layout is used instead.
        return inflater.inflate(R.layout.change_password_fragment_layout,container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess(final View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        if(view!=null) {
            final ThinButton tbChangePassword = (ThinButton) view.findViewById(R.id.tbChangePassword);
            if(tbChangePassword != null) {
                // The button background comes from the primary color in the settings, so it
                // follows the configured theme.
                tbChangePassword.setBackground(getSettings().getPrimColor().getDrawable());
                tbChangePassword.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The field values are percent-encoded with Uri.encode before they reach
                        // getPairUnEncoded, which receives the already-encoded text.
                        String save = UtilsHttp.getPairUnEncoded("save_password","1");
                        EditText etOldPass = (EditText)view.findViewById(R.id.etOldPassword);
                        String oldPass = UtilsHttp.getPairUnEncoded("current_password",Uri.encode(etOldPass.getText().toString()));
                        EditText etNewPass = (EditText)view.findViewById(R.id.etNewPassword);
                        // The unencoded text is kept in its own variable so that, on success, this
                        // exact value is written into the user's base data.
                        String newPasswordText = etNewPass.getText().toString();
                        String newPass = UtilsHttp.getPairUnEncoded("new_password",Uri.encode(newPasswordText));
                        // The three pairs joined here form the single query passed with the URL as
                        // the last constructor arguments below.
                        String query = UtilsHttp.joinPairs(save,oldPass,newPass);
                        GetRawSerializableResponse<Serializable> raw = new GetRawSerializableResponse<Serializable>(
                                new GetRawSerializableResponse.RawSerializableProcessor() {

                            @Override
                            public PriorityExecutor getExecutorProcessor() {
                                return PoolApp.pEx(getRRContext());
                            }

                            @Override
                            public void onRawResponseSerializable(int sequence, HttpRawResponse httpRawResponse, Serializable yourObject) {
                                try {
                                    // The reply is parsed as a UTF-8 document.
                                    // tryGetMessageOrThrow either yields a message or throws, and
                                    // a throw lands in the catch below.
                                    Document response = httpRawResponse.getAsDocumentForUTF8();
                                    MessageManager.TextMessage tm = MessageManager.ErrorMessages
                                            .tryGetMessageOrThrow(response);
                                    String message = tm.getMessageText();
                                    // Success is recognised only by the message text containing
                                    // one of the two changed markers. Any other message skips the
                                    // user update but is still shown at the next step.
                                    if(message.contains(DatezoneConstants.CHANGED_PL)||message.contains(DatezoneConstants.CHANGED_EN)) {
                                        // ok password changed
                                        ISUser user = ChangePassword.this.getFragmentSessionManager().getCurrentUser();
                                        user.getBaseData().setUserPassword(newPasswordText);
                                        // The changed password is persisted through the session's
                                        // user set before the input fields are cleared.
                                        user.update(ChangePassword.this.getFragmentSessionManager().getUserSet());
                                        etNewPass.setText(null);
                                        etOldPass.setText(null);
                                    }
                                    // The message is sent whether or not the change succeeded, so
                                    // the user also sees the server's refusal text.
                                    ChangePassword.this.sendErrorMessageViaInformHandler(30,
                                            tm
                                    );
                                } catch(Exception e) {
                                    // Any failure while reading the reply goes through the same
                                    // onError path as a request failure. The 30 is autoboxed into
                                    // the Serializable argument.
                                    onError( sequence,
                                            30,e);
                                }


                            }

                            @Override
                            public void onError(int sequence, Serializable yourObject, Exception e) {
                                ChangePassword.this.trySendExceptionViaInformHandler(ChangePassword.this.getActivity(),
                                        30,
                                        e);
                            }

                            @Override
                            public Context getRRContext() {
                                return ChangePassword.this.getActivity();
                            }

                            @Override
                            public ISettings getSettings() {
                                return ChangePassword.this.tryGetSettingsNotThrow();
                            }

                            @Override
                            public String getCookies() {
                                // Cookies for the user's content language, or the default
                                // supported one, carry the current session with the request.
                                return ChangePassword.this.getFragmentSessionManager().getCurrentUser().getUserWebPart().
                                        getCookieStringForLang(getSettings().getUserContentLangOrDefaultSupported());
                            }
                        },null, URLS.DatezoneUrls.CHANGE_PASSWORD_PAGe,query);
                        // The request is started only here, after the processor with all its
                        // callbacks has been built.
                        raw.executeSelfOnProcessor();
                    }
                });
            }
        }

    }

    @Override
    public String onLinerShow(Liner liner) {
        // The liner for this page always shows the OK string.
        return liner.getView().getContext().getResources().getString(R.string.OK);
    }
}
