/*
 * Builds a sign-up form in code, sends its contents to a remote registration service and, after a
 * successful registration, offers to apply the new account data. At creation the activity takes an
 * account from the launching intent, or a default one, lays out the form, and on a fresh start
 * prefills the fields from that account. The submit button runs the network work on a new thread:
 * it gathers the fields into an IUserAccountExtData, posts an app-auth request and then the
 * sign-up request, and reports the result. Back on the UI thread, a registered result turns the
 * button into a finish button that opens a confirmation dialog. Subclasses can override the URLs,
 * the id type, the help page and the account types offered.
 */
package pl.torvavik.projects.android.common.tor.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import pl.torvavik.base.android.adapters.spinner.SpinnerItemAdapter;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.utils.views.Views;
import pl.torvavik.base.android.views.Button;
import pl.torvavik.base.android.views.EditText;
import pl.torvavik.base.android.views.TextView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.android.window.IListPopupWindow;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.base.IUserAccountExtData;
import pl.torvavik.projects.android.common.account.AccountInfo;
import pl.torvavik.projects.android.common.account.BasicSocialAccount;
import pl.torvavik.projects.android.common.parsers.IResponseResultState;
import pl.torvavik.projects.android.common.parsers.RequestHelper;
import pl.torvavik.projects.android.common.parsers.ResponseResultWrapper;
import pl.torvavik.projects.android.common.parsers.ResponseTester;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;

/**
 * Form fields are found again by the generated ids below, so layout building must run before any
 * prefill or data read.
 */
public abstract class SignUpActivityBase extends MoPubBaseActivity{
    /**
     * the key of google signin acount {@link AccountInfo} serializable
     */
    public static final String GOOGLE_SIGNIN_ACCOUNT_KEY = "google_signin_account_key";
    /**
     * Generated once when the class loads, so every instance of this activity shares the same ids;
     * getAccountData and populateGoogleSignInAccountData use them with findViewById to reach the
     * fields.
     */
    private static final int
            userNameViewId = UtilsViewsBase.generateViewId(),
            passwordViewId = UtilsViewsBase.generateViewId(),
            displayNameViewId = UtilsViewsBase.generateViewId(),
            accountTypeViewId = UtilsViewsBase.generateViewId(),
            emailViewId = UtilsViewsBase.generateViewId()
    ;

    /**
     * FINAL function - DO NOTHING for inheritance
     */
    @Keep
    @Override
    protected final void applyMoPubUnitProperties() {

    }

    /**
     * get the default social account login id
     *
     * @return "email_id" string
     */
    protected String getDefaultSignUpIdType(){
        // Used by getSocialSignupAccount when the intent carries no AccountInfo, so the fallback
        // account gets this id type.
        return "email_id";
    }

    /**
     * get the help page url
     */
    protected String getHelpPageUrl() {
        // Passed on to ResponseResultWrapper along with the sign-up response; null here,
        // subclasses may supply a page.
        return null;
    }

    /**
     * get register url
     */
    protected String getSignUpUrl() {
        // Target of the second post in signUp, which carries the form query.
        return "https://service.example/api.php?v=1.0&a=register&s=user";
    }

    /**
     * get cookies data for http request
     */
    protected String getCookies() {
        return null;
    }

    /**
     * read app id
     */
    protected String getAppId() {
        ISettings settings = getDefaultSettings();
        // Null when no default settings exist; otherwise taken from getApplicationSafe, as is the
        // secret below.
        return settings != null ? settings.getApplicationSafe().getApplicationId() : null;
    }

    /**
     * read the app secret
     */
    protected String getAppSecret() {
        ISettings settings = getDefaultSettings();
        return settings != null ? settings.getApplicationSafe().getAppSecret() : null;
    }

    /**
     * get auth app url
     */
    protected String getAuthUrl() {
        // Target of the first post in signUp, which carries getAppQuery.
        return "https://service.example/api.php?v=1.0&a=auth&s=app";
    }

    /**
     * get auth app query
     */
    protected String getAppQuery() {
        // Combines the app id and secret from the settings; either may be null when no default
        // settings exist.
        return RequestHelper.getAuthAppQuery(
                getAppId(), getAppSecret());
    }

    /**
     * Passes null as the saved state to buildSignupView, so its build branch runs on every
     * creation, while prefill only runs when the real saved state is null.
     */
    @Override
    protected void onItraCreate(Bundle savedInstanceState) {
        sendItraActivityEvent(this, 30);
        AccountInfo accountInfo = getSocialSignupAccount(getIntent());
        // The form is built on every creation, so a re-created screen (e.g. after a rotation)
        // shows it again and its views restore what was typed.
        buildSignupView(null, accountInfo);
        // getSocialSignupAccount never returns null, so with the shown code the fields are
        // prefilled from the account on a fresh start.
        if (accountInfo != null && savedInstanceState == null){
            // Needs the views built by buildSignupView just above, because it looks the fields up
            // by id.
            populateGoogleSignInAccountData(accountInfo);
        }
        Views.topLevelFocus(this, true);
    }


    /**
     * Runs on the worker thread started by the submit button; only the response of the sign-up
     * post reaches ResponseResultWrapper, which turns it into the result state the caller tests
     * for registration.
     */
    @Keep
    protected IResponseResultState signUp(final Context context,final IUserAccountExtData data) {
        // The keys read here match those that getAccountData stores; it never stores gender, so
        // gender is null for data built by this class.
        String email = (String) data.get("user_email");
        String id_type = (String) data.get("id_type");
        String id = (String) data.get("id");
        String account_type = (String) data.get("account_type");
        String name = data.getDisplayName();
        String user_name = data.getUserName();
        String gender = (String) data.get("gender");
        String password = data.getPassword();

        // The first pair uses the id type itself as the key, e.g. id type email_id with id value v
        // becomes the pair email_id=v; id_type and account_type are sent unencoded, the free-text
        // fields encoded.
        String query =
                UtilsHttp.joinPairs(
                        // the main validating pair with both id & type constructed from IUserAccount
                        UtilsHttp.getPairUnEncodedWhileEmptyParam(id_type,id),
                        // the id can be an email or username or eg.
                        UtilsHttp.getPairUnEncoded("id_type", id_type),
                        UtilsHttp.getPairEncodedQuiet("user_name", user_name),
                        UtilsHttp.getPairEncodedQuiet("name", name),
                        UtilsHttp.getPairEncodedQuiet("user_password", password),
                        UtilsHttp.getPairEncodedQuiet("gender", gender),
                        UtilsHttp.getPairEncodedQuiet("user_email", email),
                        UtilsHttp.getPairUnEncoded("account_type", account_type)
                );
        // Set back to null if either post throws.
        IHttpRawResponse rawResponse = null;
        try {
            // get client
            HttpClient client = HttpClient.getClient();
            // Both posts go through the same client, the app auth first and the sign-up second;
            // the auth response is overwritten by the sign-up response.
            rawResponse =  client.post(getAuthUrl(), getAppQuery());
            rawResponse = client.post(getSignUpUrl(), query);
        } catch (Exception e) {
            rawResponse = null;
        }

        return ResponseResultWrapper.fromNoThrow(rawResponse,context,getHelpPageUrl(), null);
    }

    /**
     * Always receives null as saved state from onItraCreate, so the branch below always builds and
     * sets the whole content view.
     */
    private void buildSignupView(final Bundle savedInstanceState, final AccountInfo accountInfo) {
        if (savedInstanceState == null) {
            ScrollView svContent = new ScrollView(this);
            svContent.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
            LinearLayout contentView = new LinearLayout(this);
            contentView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Paddings and margins in this method are raw pixel values passed to setPadding and
            // the layout params.
            contentView.setPadding(20, 20, 20, 20);
            contentView.setOrientation(LinearLayout.VERTICAL);


            // intro text
            TextView tvIntro = new TextView(this);
            LinearLayout.LayoutParams lpTvIntro = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpTvIntro.bottomMargin = 20;
            tvIntro.setLayoutParams(lpTvIntro);
            tvIntro.setText(pl.torvavik.projects.android.common.R.string.enter_registration_data_text);
            tvIntro.applyTheme(getPrimaryCopy(this), true);
            tvIntro.setPadding(20, 20, 20, 20);
            tvIntro.setGravity(Gravity.CENTER);


            // user name text
            TextView tvUserName = new TextView(this);
            LinearLayout.LayoutParams lpTvUserName = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvUserName.setLayoutParams(lpTvUserName);
            tvUserName.setText(pl.torvavik.projects.android.common.R.string.user_name_label);
            tvUserName.applyTheme(getPrimaryCopy(this), true);
            tvUserName.setPadding(20, 20, 20, 20);

            // user name edit text
            EditText etUserName = new EditText(this);
            LinearLayout.LayoutParams lpEtUserName = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            etUserName.setLayoutParams(lpEtUserName);
            etUserName.setMinEms(3);
            // The id lets getAccountData and populateGoogleSignInAccountData find this field
            // again; the other fields below do the same with their own ids.
            etUserName.setId(userNameViewId);
            etUserName.applyTheme(getSecondaryCopy(this), true);
            etUserName.setPadding(20, 20, 20, 20);
            etUserName.setSingleLine();

            // user password view
            TextView tvPassword = new TextView(this);
            LinearLayout.LayoutParams lpTvPassword = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvPassword.setLayoutParams(lpTvPassword);
            tvPassword.setText(pl.torvavik.projects.android.common.R.string.password_label);
            tvPassword.applyTheme(getPrimaryCopy(this), true);
            tvPassword.setPadding(20, 20, 20, 20);

            // user password edit text
            EditText etPassword = new EditText(this);
            LinearLayout.LayoutParams lpEtPassword = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            etPassword.setLayoutParams(lpEtPassword);
            etPassword.setMinEms(3);
            etPassword.setId(passwordViewId);
            etPassword.applyTheme(getSecondaryCopy(this), true);
            etPassword.setPadding(20, 20, 20, 20);
            etPassword.setSingleLine();
            // The password variation masks what is typed; the value is still read as plain text by
            // getPassword.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // user display name view
            TextView tvName = new TextView(this);
            LinearLayout.LayoutParams lpTvName = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvName.setLayoutParams(lpTvName);
            tvName.setText(pl.torvavik.projects.android.common.R.string.display_name_label);
            tvName.applyTheme(getPrimaryCopy(this), true);
            tvName.setPadding(20, 20, 20, 20);

            // user display name edit text
            EditText etName = new EditText(this);
            LinearLayout.LayoutParams lpEtName = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            etName.setLayoutParams(lpEtName);
            etName.setMinEms(3);
            etName.setId(displayNameViewId);
            etName.applyTheme(getSecondaryCopy(this), true);
            etName.setPadding(20, 20, 20, 20);
            etName.setSingleLine();

            // user display email text
            TextView tvEmail = new TextView(this);
            LinearLayout.LayoutParams lpTvEmail = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvEmail.setLayoutParams(lpTvEmail);
            tvEmail.setText(pl.torvavik.projects.android.common.R.string.email_label);
            tvEmail.applyTheme(getPrimaryCopy(this), true);
            tvEmail.setPadding(20, 20, 20, 20);

            // user email edit text
            EditText etEmail = new EditText(this);
            LinearLayout.LayoutParams lpEtEmail = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            etEmail.setLayoutParams(lpEtEmail);
            etEmail.setMinEms(3);
            etEmail.setId(emailViewId);
            etEmail.applyTheme(getSecondaryCopy(this), true);
            etEmail.setPadding(20, 20, 20, 20);
            etEmail.setSingleLine();

            LinearLayout llButton = new LinearLayout(this);
            llButton.setOrientation(LinearLayout.HORIZONTAL);
            // Zero height with weight 1 lets the button row take the vertical space left in the
            // content; with setFillViewport below, the submit button sits at the bottom end when
            // the form is shorter than the screen.
            LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            llButton.setLayoutParams(lpButton);
            llButton.setGravity(Gravity.END);

            // submit button view
            ThinButton btSubmit = new ThinButton(this);
            LinearLayout.LayoutParams lpBtSubmit = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpBtSubmit.topMargin = 20;
            lpBtSubmit.gravity = Gravity.END | Gravity.BOTTOM;
            btSubmit.setLayoutParams(lpBtSubmit);
            btSubmit.setText(pl.torvavik.projects.android.common.R.string.createNew_text);
            btSubmit.setTextColor(getSecondaryCopy(this).getBoundedColor());
            btSubmit.applyThemeNoCopy(getSecondaryCopy(this));
            btSubmit.requestFocus();
            btSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Disabled so a second tap cannot start another registration while this one is
                    // in flight; it is enabled again in the posted runnable.
                    v.setEnabled(false);
                    // The network calls in signUp run on this new thread, off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // accountInfo comes from getSocialSignupAccount, which never returns
                            // null, so the id type and id are normally taken from the account.
                            String idType = null, idValue = null;
                            if (accountInfo != null) {
                                idType = accountInfo.getIdType();
                                idValue = accountInfo.getId();
                            }
                            // Stores email, id, id type and account type now; user name, display
                            // name and password are read from the fields when signUp asks for
                            // them.
                            final IUserAccountExtData accountData = getAccountData(idType, idValue);
                            final IResponseResultState result = register(SignUpActivityBase.this, accountData);
                            // Called from the worker thread with the message from the result
                            // state.
                            informUserOnResultDefSettings(SignUpActivityBase.this, null, result.getMessage());
                            // Posting to the view runs the button changes on the UI thread.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                    // On a registered result the same button becomes a finish
                                    // button; otherwise it stays a submit button and can be tapped
                                    // again.
                                    if (ResponseTester.isUserRegistered(result)) {
                                        // apply final register click listener
                                        Button button = ((Button) v);
                                        button.setText(pl.torvavik.projects.android.common.R.string.finish_text);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Disabled so the confirmation dialog is opened once
                                                // per tap; it is not enabled again here.
                                                v.setEnabled(false);
                                                getPostRegisterFinish(v.getContext(),accountData,result);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
            llButton.addView(btSubmit);
            contentView.addView(tvIntro);
            contentView.addView(tvUserName);
            contentView.addView(etUserName);
            contentView.addView(tvPassword);
            contentView.addView(etPassword);
            contentView.addView(tvName);
            contentView.addView(etName);
            contentView.addView(tvEmail);
            contentView.addView(etEmail);
            addAccountTypes(contentView);
            contentView.addView(llButton);
            svContent.addView(contentView);
            // Makes the scroll child fill the screen height, which the weighted button row needs
            // to push the button down.
            svContent.setFillViewport(true);
            // set theme
            svContent.setBackground(getPrimaryCopy(this).getDrawableMutableCopy());
            setContentView(svContent);
        }
    }

    /**
     * Shows a themed dialog after registration: the close button finishes the activity, the apply
     * button copies the new account data into the virtual currency account when one exists and
     * then tries to finish the activity.
     */
    protected void getPostRegisterFinish(final Context context,final IUserAccountExtData data,IResponseResultState result){
        ExtendedDialog
                .createThemedDialog(context, getDefaultSettings(),
                        pl.torvavik.projects.android.common.R.string.apply_new_account_data_title)
                .setMessage(pl.torvavik.projects.android.common.R.string.apply_new_account_data_text, true)
                .setDismissFinishContextActivityButton(pl.torvavik.projects.android.common.R.string.close, context)
                .setButton(22, pl.torvavik.projects.android.common.R.string.apply,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // get the virtual account
                                IVirtualCurrencyAccount vca = ItraActivity.getVirtualCurrencyAccount();
                                if (vca != null) {
                                    // apply from passed account data
                                    vca.applyFrom(data);
                                }
                                // try finish context, right now
                                SignUpActivityBase.this.tryFinishContextActivity(context, false);
                            }
                        }).show();
    }

    /**
     * Adds a label and a tap-to-pick selector for the account type to the form; it adds nothing
     * when the container is null or getAvailableAccountTypes gives null or an empty array.
     */
    protected void addAccountTypes(LinearLayout llContent) {
        if (llContent != null) {
            BaseSpinnerItem[] accountTypes = getAvailableAccountTypes();
            // Subclasses can hide the account-type row by returning null or an empty array from
            // getAvailableAccountTypes.
            if(accountTypes != null && accountTypes.length > 0){
                // account type label
                TextView tvAccountType = new TextView(this);
                LinearLayout.LayoutParams lpTvGender = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvAccountType.setLayoutParams(lpTvGender);
                tvAccountType.setText(pl.torvavik.projects.android.common.R.string.account_type_label);
                tvAccountType.applyTheme(getPrimaryCopy(this), true);
                tvAccountType.setPadding(20, 20, 20, 20);

                // account type selector
                final TextView spAccountType = new TextView(this);
                LinearLayout.LayoutParams lpSpAccountType = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                spAccountType.setLayoutParams(lpSpAccountType);
                // getAccountData finds this view by the id and sends its text as the account type,
                // e.g. picking the couple item sets the text to that item's value and account_type
                // to it.
                spAccountType.setId(accountTypeViewId);
                // While this prompt is shown, getAccountData sends no account_type.
                spAccountType.setText(pl.torvavik.projects.android.common.R.string.touch_to_select);
                spAccountType.applyTheme(getSecondaryCopy(this), true);
                spAccountType.setPadding(20, 20, 20, 20);
                // make clickable
                spAccountType.setClickable(true);
                // handle click
                spAccountType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // get var's
                        BaseSpinnerItem hintItem = new BaseSpinnerItem("select account type", null);
                        // Read again on every tap, so an override should return the same items
                        // that decided whether the row is shown.
                        BaseSpinnerItem[] items = getAvailableAccountTypes();
                        // The adapter colours each row from the default settings in postGet, after
                        // the row view is produced.
                        final SpinnerItemAdapter<BaseSpinnerItem> adapter =
                                SpinnerItemAdapter.getAdapterForItemArray(
                                        v.getContext(), items, hintItem);
                        adapter.setSettings(getDefaultSettings());
                        adapter.setOnGetView(new SpinnerItemAdapter.IOnGetView() {
                            @Override
                            public void preGet(View convertView, int position) {

                            }

                            @Override
                            public void postGet(View convertView, int position) {
                                if(convertView != null){
                                    adapter.colorizeUsingSettings(convertView, position);
                                }
                            }
                        });
                        // create popup menu
                        final IListPopupWindow popupMenu = new IListPopupWindow(v.getContext());
                        popupMenu.setAnchorView(spAccountType);
                        popupMenu.setAdapter(adapter);
                        // handle menu click item
                        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                BaseSpinnerItem item = null;
                                Object object = parent.getItemAtPosition(position);
                                // Only BaseSpinnerItem entries are taken; anything else, including
                                // null, restores the prompt text, which makes getAccountData send
                                // no account type.
                                if(object != null && BaseSpinnerItem.class.isAssignableFrom(object.getClass())){
                                    item = (BaseSpinnerItem) object;
                                }
                                // The chosen item's value becomes the selector text that is later
                                // read as the account type.
                                String badgeText = item != null ? item.getValue() : parent
                                            .getContext()
                                            .getResources()
                                            .getString(pl.torvavik.projects.android.common.R.string.touch_to_select);
                                spAccountType.setText(badgeText);
                                // Dismissed after each pick; a new popup and adapter are built on
                                // the next tap.
                                popupMenu.dismiss();
                            }
                        });
                        popupMenu.show();
                    }
                });

                llContent.addView(tvAccountType);
                llContent.addView(spAccountType);
            }
        }
    }

    /**
     * Each item is built with the same string twice; the value shown after a pick is what is sent
     * as account_type.
     */
    protected BaseSpinnerItem[] getAvailableAccountTypes() {
        return new BaseSpinnerItem[]{
                new BaseSpinnerItem("single","single"),
                new BaseSpinnerItem("couple","couple"),
                new BaseSpinnerItem("group","group")
        };
    }

    /**
     * Entry point from the submit thread; delegates to the overridable signUp.
     */
    private IResponseResultState register(Context context,final IUserAccountExtData accountData) {
        return signUp(context,accountData);
    }

    /**
     * Fills user name, display name and email from the account; findViewById gives null if the
     * form has not been built, so it must run after buildSignupView.
     */
    private void populateGoogleSignInAccountData(AccountInfo accountInfo) {
        EditText userName = (EditText)this.findViewById(this.userNameViewId);
        userName.setText(accountInfo.getUserName());
        EditText dispName = (EditText)this.findViewById(this.displayNameViewId);
        dispName.setText(accountInfo.getDisplayName());
        EditText email = (EditText)this.findViewById(this.emailViewId);
        email.setText(accountInfo.getEmail());
    }

    /**
     * Wraps the form in an IUserAccountExtData: the map values are captured once when the object
     * is made, while user name, display name and password getters read the fields on each call, so
     * later edits change those three but not the map.
     */
    @Keep
    private IUserAccountExtData getAccountData(String idType, String id) {
        final EditText userName = (EditText)this.findViewById(this.userNameViewId);
        final EditText dispName = (EditText)this.findViewById(this.displayNameViewId);
        final EditText password = (EditText)this.findViewById(this.passwordViewId);
        final EditText email = (EditText)this.findViewById(this.emailViewId);
        final TextView accountType = (TextView)this.findViewById(this.accountTypeViewId);
        // Copies to final locals so the anonymous class below can capture them.
        final String finalIdType = idType;
        final String finalId = id;
        return new IUserAccountExtData() {
            // Holds user_email, id, id_type and account_type; account_type is null while the
            // selector still shows the prompt or when the selector row was not added.
            Map<String,Object> accountValues = new HashMap<>();
            {
                set("user_email", email != null ? email.getText().toString() : null);
                set("id",finalId);
                set("id_type",finalIdType);
                set("account_type", accountType != null && !accountType.getText().toString().equals(
                        SignUpActivityBase.this.getString(pl.torvavik.projects.android.common.R.string.touch_to_select))
                        ? accountType.getText().toString() : null);
            }

            @Override
            public <T> T get(String key) {
                // The cast to T is unchecked; a wrong type fails at the caller's assignment, e.g.
                // the String casts in signUp.
                return (T) accountValues.get(key);
            }

            @Override
            public <T> int set(String key, T value) {
                accountValues.put(key,value);
                // Each key is stored, replacing any earlier value, and 0 is returned every time.
                return 0;
            }

            // Does nothing for this form-backed data; the virtual currency account applies from
            // this object in getPostRegisterFinish instead.
            @Override
            public void applyFrom(IUserAccountExtData accountExtData) {
                
            }

            @Override
            public String getDisplayName() {
                // Reads the display name field on each call, or null when the field was not found.
                return dispName != null ? dispName.getText().toString() : null;
            }

            @Override
            public boolean setDisplayName(String name) {
                // Setters leave the fields unchanged and report false; the same holds for the user
                // name and password setters.
                return false;
            }

            @Override
            public String getUserName() {
                return userName != null ? userName.getText().toString() : null;
            }

            @Override
            public boolean setUserName(String name) {
                return false;
            }

            @Override
            public String getPassword() {
                return password != null ? password.getText().toString() : null;
            }

            @Override
            public boolean setPassword(String password) {
                return false;
            }
        };
    }


    /**
     * Never returns null: an AccountInfo from the intent extra wins, otherwise a
     * BasicSocialAccount with the default sign-up id type is made.
     */
    private AccountInfo getSocialSignupAccount(Intent intent) {
        // A null intent or a missing extra both lead to the fallback account.
        Serializable serializable = intent != null ? intent.getSerializableExtra(GOOGLE_SIGNIN_ACCOUNT_KEY) : null;
        // The extra is used only if it is an AccountInfo or a subclass of it; any other
        // serializable value falls through to the default.
        if(serializable != null && AccountInfo.class.isAssignableFrom(serializable.getClass())){
            return (AccountInfo) serializable;
        }
        // The fallback carries getDefaultSignUpIdType, so overriding that method changes the id
        // type sent as the first pair in signUp.
        return new BasicSocialAccount(this.getDefaultSignUpIdType());
    }
}
