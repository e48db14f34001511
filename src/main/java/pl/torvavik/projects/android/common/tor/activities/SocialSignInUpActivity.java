/*
 * Shows a dialog of sign-in or sign-up methods (Facebook, Google, email) and sends the chosen
 * account to a server. signInUp builds the dialog from the subclass hooks isProviderVisible and
 * isProviderEnabled. A Google click tries a silent sign-in and falls back to the interactive
 * sign-in intent, whose result returns through onActivityResult. An email click opens a
 * credentials dialog. For sign-in, signInWith posts the query from getBaseQuery on a worker
 * thread, then uses the server's code to show a message, offer sign-up, offer a new confirmation
 * mail, or store the user and open the home activity. Subclasses supply URLs, cookies and target
 * activities through the overridable getters, which default to null or empty.
 */
package pl.torvavik.projects.android.common.tor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.drawables.WrappedBoundsDrawable;
import pl.torvavik.base.android.utils.math.AndroidConversions;
import pl.torvavik.base.android.utils.views.UtilViews;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.firebase.FirebaseAuth;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.account.AccountInfo;
import pl.torvavik.projects.android.common.account.BasicAccount;
import pl.torvavik.projects.android.common.account.GoogleAccount;
import pl.torvavik.projects.android.common.parsers.RequestResponseParser;
import pl.torvavik.projects.android.common.parsers.ResponseResultWrapper;
import pl.torvavik.projects.android.datezone.gui.login.FacebookUser;
import pl.torvavik.projects.android.datezone.gui.login.OnResultListener;
import pl.torvavik.projects.android.datezone.network.URLS;

public abstract class SocialSignInUpActivity extends MoPubBaseActivity {

  /**
   * Declared final with an empty body, so subclasses of this activity cannot supply ad unit
   * properties through this hook.
   */
  @Override
  @Keep
  protected final void applyMoPubUnitProperties() {
  }
  /**
   * Generated once when the class loads and shared by every instance. signInUp uses BT_FB_VIEW_ID
   * and BT_G_VIEW_ID as anchors for RelativeLayout BELOW rules, which places Google under Facebook
   * and email under Google.
   */
  private static final int BT_FB_VIEW_ID = UtilViews.generateViewId();
  private static final int BT_G_VIEW_ID = UtilViews.generateViewId();
  private static final int BT_E_VIEW_ID = UtilViews.generateViewId();
  private static final int USER_NAME_ID = UtilsViewsBase.generateViewId();
  private static final int PASSWORD_ID = UtilsViewsBase.generateViewId();

  @Override
  protected boolean isActive() {
    // The activity counts as active whenever it is not paused.
    return !isPaused();
  }
  /**
   * Passed to ResponseResultWrapper when server results and default error messages are built, so
   * subclasses can point users to a help page.
   */
  protected String getHelpPageUrl() {
    return null;
  }

  /**
   * Subclasses override this to supply the OAuth web client id that FirebaseAuth.getSignInClient
   * receives when the Google button is clicked.
   */
  protected String getOAuthWebClientId() {
    return "";
  }

  /**
   * Target of the POST in signInWith. Subclasses must override it for sign-in to reach a server.
   */
  protected String getSignInUrl() {
    return null;
  }

  /**
   * Target of the confirmation-resend POST in resendConfirmationEmail.
   */
  protected String getSignUpUrl() {
    return null;
  }

  /**
   * Sent with every POST made by signInWith and resendConfirmationEmail.
   */
  protected String getCookies() {
    return null;
  }

  /**
   * Returns null when no default settings exist. Otherwise it reads the id from
   * getApplicationSafe.
   */
  protected String getAppId() {
    ISettings settings = getDefaultSettings();
    return settings != null ? settings.getApplicationSafe().getApplicationId() : null;
  }
  protected String getAppSecret() {
    ISettings settings = getDefaultSettings();
    return settings != null ? settings.getApplicationSafe().getAppSecret() : null;
  }

  /**
   * Starts every server query: action, scope, app id and app secret, added as unencoded pairs. The
   * pairs that getBaseQuery appends later are encoded.
   */
  protected String getAppQuery() {
    return UtilsHttp.joinPairs(
      UtilsHttp.getPairUnEncoded("a", "auth"),
      UtilsHttp.getPairUnEncoded("s", "app"),
      UtilsHttp.getPairUnEncoded("app_id", getAppId()),
      UtilsHttp.getPairUnEncoded("app_secret", getAppSecret()));
  }

  /**
   * A null return makes settleUserAndStartHomeActivity do nothing after a successful sign-in.
   */
  protected Class<? extends Activity> getHomeActivity() {
    return null;
  }

  /**
   * A null return makes showSignUpActivity do nothing, so sign-up paths silently stop.
   */
  protected Class<? extends SignUpActivityBase> getSignUpActivityClass() {
    return null;
  }

  /**
   * Non-final, so a subclass can change them. fallBackGoogleLogin starts the Google intent with
   * these codes, and onActivityResult recognises the result by them, so both sides always agree.
   */
  protected int RC_SIGN_IN = 666;
  protected int RC_SIGN_UP = 999;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The superclass is called first. Results with other request codes pass through untouched.
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == RC_SIGN_IN || requestCode == RC_SIGN_UP) {
      // The Task returned from this call is always completed, no need to attach
      // a listener.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      // The null client means a SIGN_IN_REQUIRED failure here cannot launch yet another sign-in
      // intent. The interactive attempt therefore ends after one round.
      GoogleSignInAccount resultAccount = handleSignInResult(this,
        null, task, requestCode == RC_SIGN_UP);

      if (resultAccount != null) {
        // The request code decides the path. RC_SIGN_UP opens the sign-up activity; RC_SIGN_IN
        // contacts the sign-in server.
        onSocialAccount(this,new GoogleAccount(resultAccount), requestCode == RC_SIGN_UP);
      }

    }
  }

  /**
   * Returns the signed-in account, or null when the task is null or fails with an ApiException.
   * Only SIGN_IN_REQUIRED triggers the interactive fallback; other status codes are logged and
   * dropped.
   */
  private GoogleSignInAccount handleSignInResult(Activity resultActivity,
                                                 GoogleSignInClient googleSignInClient,
                                                 Task<GoogleSignInAccount> completedTask,
                                                 boolean signUp) {
    try {
      if (completedTask != null) {
        return completedTask.getResult(ApiException.class);
      }

    } catch (ApiException e) {
      // The ApiException status code indicates the detailed failure reason.
      // Please refer to the GoogleSignInStatusCodes class reference for more information.
      int signInCode = e.getStatusCode();
      Log.w("TAG", "signInResult:failed code=" + signInCode);
      // Silent sign-in reports this code when the user must choose an account interactively. The
      // fallback then starts the sign-in intent, whose result arrives in onActivityResult.
      if (signInCode == CommonStatusCodes.SIGN_IN_REQUIRED) {
        fallBackGoogleLogin(resultActivity, googleSignInClient, signUp);
      }
    }
    return null;
  }

  /**
   * Needs both a client and an activity. If either is null, or the client gives no intent, nothing
   * starts and the caller already holds null.
   */
  private void fallBackGoogleLogin(Activity resultActivity, GoogleSignInClient googleSignInClient, boolean signUp) {
    if (googleSignInClient != null) {
      Intent signInIntent = googleSignInClient.getSignInIntent();
      if (signInIntent != null && resultActivity != null) {
        resultActivity.startActivityForResult(signInIntent, signUp ? RC_SIGN_UP : RC_SIGN_IN);
      }
    }
  }

  /**
   * Builds the sign-in or resend query. It appends idType=id (encoded) to appQuery, plus
   * credentials for email and user-name accounts. Example: idType "user_name_id", name "bob",
   * password "pw" gives appQuery + "&user_name_id=<id>", then joinPairs adds user_name=bob and
   * user_password=pw. A null account returns appQuery unchanged.
   */
  private static String getBaseQuery(AccountInfo socialAccount, String appQuery) {
    String idType = socialAccount != null ? socialAccount.getIdType() : null;
    String id = socialAccount != null ? socialAccount.getId() : AsciiStrings.STRING_EMPTY;
    // The account's id type becomes the parameter name itself. For example, signInUp's "google_id"
    // type would produce google_id=<id>.
    String badge = idType != null ? "&" + UtilsHttp.getPairEncodedQuiet(idType, String.valueOf(id)) : AsciiStrings.STRING_EMPTY;
    String tmpQuery = appQuery + badge;
    // Only these two id types carry credentials. Any other type, such as a social id, sends just
    // the id pair.
    if (idType != null) {
      if (idType.equals("email_id")) {
        tmpQuery = UtilsHttp.joinPairs(tmpQuery,
          UtilsHttp.getPairEncodedQuiet("user_email", socialAccount.getEmail()),
          UtilsHttp.getPairEncodedQuiet("user_password", socialAccount.getPassword()));
      }else if (idType.equals("user_name_id")) {
        tmpQuery = UtilsHttp.joinPairs(tmpQuery,
          UtilsHttp.getPairEncodedQuiet("user_name", socialAccount.getUserName()),
          UtilsHttp.getPairEncodedQuiet("user_password", socialAccount.getPassword()));
      }
    }
    return tmpQuery;
  }
  /**
   * The signIn client must be non-null because it is dereferenced at once. Unlike
   * onActivityResult, this path passes the client on, so a SIGN_IN_REQUIRED result falls back to
   * the interactive intent.
   */
  private void handleSilentGoogleSignIn(
    final Activity resultActivity,
    final GoogleSignInClient signIn,
    final boolean signUp) {

    Task<GoogleSignInAccount> task = signIn.silentSignIn();
    task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
      @Override
      public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
        GoogleSignInAccount resultAccount = handleSignInResult(resultActivity, signIn, task, signUp);
        if (resultAccount != null) {
          onSocialAccount(resultActivity,new GoogleAccount(resultAccount), signUp);
        }
      }
    });
  }

  /**
   * Called from the network thread in signInWith, so the dialog is posted to the main looper.
   * Choosing "create new" opens the sign-up activity, prefilled with the account the server did
   * not recognise.
   */
  private void askSignUpWith(final Context context, final AccountInfo iSocialAccount) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        String socialEmail = iSocialAccount != null ? iSocialAccount.getEmail() : null;
        ExtendedDialog alert = ExtendedDialog.createThemedDialog(
          context, ItraActivity.getDefaultSettings(),
          pl.torvavik.projects.android.common.R.string.loginActivity_account_with_social_login_not_exist_title,
          pl.torvavik.projects.android.common.R.string.loginActivity_account_with_social_login_not_exist_message)
          .applyExDrawableColorToMessage();

        alert.setButton(22,
          pl.torvavik.projects.android.common.R.string.createNew_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              showSignUpActivity(context, null, iSocialAccount);
            }
          }).setCancelButton(pl.torvavik.projects.android.common.R.string.cancel_text);
        alert.show();
      }
    });
  }
  /**
   * A null account is ignored. Sign-in contacts the server. Sign-up only opens the sign-up
   * activity with the account, with no server call here.
   */
  private void onSocialAccount(Activity activity,final AccountInfo iSocialAccount, boolean signUp) {
    if(iSocialAccount != null) {
      // server communication
      if (!signUp) {
        signInWith(activity,iSocialAccount);
      } else {
        showSignUpActivity(activity, null, iSocialAccount);
      }
    }
  }
  /**
   * The account goes in as an extra under GOOGLE_SIGNIN_ACCOUNT_KEY for any provider; the email
   * sign-up button passes null. FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity
   * context.
   */
  private void showSignUpActivity(Context context, ISUser currentUser, AccountInfo socialLoginResult) {
    Class<? extends SignUpActivityBase> clazz = getSignUpActivityClass();
    if (context != null && clazz != null) {
      Intent intent = new Intent(context, clazz);
      intent.putExtra(SignUpActivityBase.GOOGLE_SIGNIN_ACCOUNT_KEY, socialLoginResult);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }


  /**
   * Called instead of showing the dialog when no provider is visible. The dialog already has its
   * dismiss button.
   */
  protected void onNoProviderVisible(ExtendedDialog alert, boolean signUp) {
  }

  /**
   * Both provider hooks default to false. Without overrides no button is added and signInUp ends
   * in onNoProviderVisible.
   */
  protected boolean isProviderEnabled(@URLS.Torvavik.IdTypes final String idType, boolean signUp) {
    return false;
  }
  protected boolean isProviderVisible(@URLS.Torvavik.IdTypes final String idType, boolean signUp) {
    return false;
  }

  /**
   * Called after a provider button has been added in the disabled state. Subclasses can use it to
   * explain why.
   */
  protected void onProviderVisibleDisabled(@URLS.Torvavik.IdTypes final String idType, DialogInterface alert) {
  }

  /**
   * Adds the Facebook button only if getFacebookLoginBtn produced one. The return value lets
   * signInUp call onProviderVisibleDisabled only for a button that exists. The button is styled
   * from the dialog's default drawable and its bounded text colour.
   */
  private boolean addFacebookLogin(
    final ISUser currentUser, final ExtendedDialog alert, int underId, final boolean signUp, boolean enabled) {
    final Context context = alert.getContext();
    Resources res = context.getResources();
    RelativeLayout dialogContainer = alert.getContentLayout();

    final Drawable fbDrawableClone = alert.getDefaultExtDrawable().copy(context);
    int textColor = alert.getDefaultExtDrawable().getBoundedColor();
    View v = getFacebookLoginBtn(context, BT_FB_VIEW_ID, fbDrawableClone, textColor, new OnResultListener() {
      @Override
      public void onResult(FacebookUser user) {
        if (user != null) {
          String name = user.getName();
          String email = user.getEmail();
        }
      }
    });
    if (v != null) {
      dialogContainer.addView(v);
    }
    return v != null;
  }

  /**
   * The button class is looked up by name at runtime through this activity's class loader, and its
   * static getButton is called with these five argument types in this order. Any exception,
   * including an absent class, is logged as a warning and yields null, so the dialog then has no
   * Facebook button.
   */
  private View getFacebookLoginBtn(Context context, int id, Drawable drawable, int textColor, OnResultListener listener) {
    Class[] argsTypes = {Context.class, int.class, Drawable.class, int.class, OnResultListener.class};
    Object[] argsValues = {context, id, drawable, textColor, listener};
    // Call Static Method
    View v = null;
    try {
      v = (View) UtilsReflections.invokeStatic(
        "getButton", "pl.torvavik.os.android.facebook.Button",
        getClassLoader(), true, argsTypes, argsValues);
    } catch (Exception ex) {
      getLogger().warn(ex.getMessage());
    }
    return v;
  }

  /**
   * Adds a themed Google button to the dialog's RelativeLayout, below underId when one is given.
   * The icon is a d-by-d square, where d is 24dp converted to whole pixels. The top margin is d/2,
   * about 12dp.
   */
  private void addGoogleLogin(final ISUser currentUser, final ExtendedDialog dialog, int underId, final boolean signUp, boolean enabled) {
    final Context context = dialog.getContext();
    Resources resources = context.getResources();
    RelativeLayout dialogContainer = dialog.getContentLayout();

    pl.torvavik.base.android.views.Button gLoginBt = new pl.torvavik.base.android.views.Button(context);
    gLoginBt.setEnabled(enabled);
    gLoginBt.setId(BT_G_VIEW_ID);
    RelativeLayout.LayoutParams lpGBt = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.WRAP_CONTENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT);

    // An underId of 0 means no anchor, so the button sits at the top of the container.
    if (underId != 0) {
      lpGBt.addRule(RelativeLayout.BELOW, underId);
    }
    int d = (int) AndroidConversions.convertDpToPixel(24f, context);
    lpGBt.topMargin = (d / 2);
    Drawable gDrawable = resources.getDrawable(pl.torvavik.base.common.R.drawable.g_logo);
    WrappedBoundsDrawable gDr = new WrappedBoundsDrawable(gDrawable);
    gDr.setBounds(0, 0, d, d);
    gLoginBt.setCompoundDrawablesWithIntrinsicBounds(gDr, null, null, null);

    String text = resources.getString(
      signUp ? pl.torvavik.base.common.R.string.sign_up_method_oogle_text : pl.torvavik.base.common.R.string.sign_in_method_oogle_text);
    gLoginBt.setText(text);

    gLoginBt.setLayoutParams(lpGBt);
    // These paddings are raw pixels, not dp.
    gLoginBt.setPadding(8, 0, 8, 0);

    //set theme for bt
    gLoginBt.applyTheme(dialog.getDefaultExtDrawable(), true);

    gLoginBt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The client is built at click time with the subclass's OAuth client id. This activity,
        // not the dialog context, is the one used for the fallback intent, so its onActivityResult
        // receives the result.
        GoogleSignInClient signIn = FirebaseAuth.getSignInClient(v.getContext(),getOAuthWebClientId());
        handleSilentGoogleSignIn(SocialSignInUpActivity.this, signIn, signUp);
      }
    });
    dialogContainer.addView(gLoginBt);
  }

  /**
   * Same layout as the Google button, placed under underId with a mail icon. A click opens the
   * sign-up activity with no account for sign-up, or the credentials dialog for sign-in.
   */
  private void addEmailLogin(final ISUser currentUser, final ExtendedDialog dialog, int underId, final boolean signUp, boolean enabled) {
    final Context context = dialog.getContext();
    Resources res = context.getResources();
    RelativeLayout dialogContainer = dialog.getContentLayout();

    pl.torvavik.base.android.views.Button btEmailLogin = new pl.torvavik.base.android.views.Button(context);
    btEmailLogin.setEnabled(enabled);
    btEmailLogin.setId(BT_E_VIEW_ID);
    RelativeLayout.LayoutParams lpGBt = new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.WRAP_CONTENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT);
    if (underId != 0) {
      lpGBt.addRule(RelativeLayout.BELOW, underId);
    }

    int d = (int) AndroidConversions.convertDpToPixel(24f, context);
    lpGBt.topMargin = (d / 2);
    Drawable dr = res.getDrawable(pl.torvavik.base.common.R.drawable.mail_draw_32);
    WrappedBoundsDrawable wb = new WrappedBoundsDrawable(dr);
    wb.setBounds(0, 0, d, d);
    btEmailLogin.setCompoundDrawablesWithIntrinsicBounds(wb, null, null, null);

    String text = res.getString(
      signUp ? pl.torvavik.base.common.R.string.sign_up_method_mail_text : pl.torvavik.base.common.R.string.sign_in_method_mail_text);
    btEmailLogin.setText(text);
    btEmailLogin.setLayoutParams(lpGBt);
    btEmailLogin.setPadding(8, 0, 8, 0);

    //set theme for bt
    btEmailLogin.applyTheme(dialog.getDefaultExtDrawable(), true);


    btEmailLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (signUp) {
          showSignUpActivity(context, currentUser, null);
        } else {
          signInWithEmail(context, currentUser);
        }
      }
    });

    dialogContainer.addView(btEmailLogin);
  }

  /**
   * Builds and shows the method chooser. Providers are added in a fixed order (Facebook, Google,
   * email) because each later button is anchored BELOW the id of the one before. Each provider is
   * shown only if visible; when visible but not enabled, its button is disabled and
   * onProviderVisibleDisabled runs.
   */
  protected void signInUp(
    final Context context, final boolean signUp) {
    ISessionManager iSessionManager = getDefaultSessionManager();
    ISUser currentUser = iSessionManager != null
      ? iSessionManager.getCurrentUser() : null;

    final ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context, iSessionManager,
      signUp ? pl.torvavik.base.common.R.string.select_sign_up_method_text : pl.torvavik.base.common.R.string.select_sign_in_method_text);

    boolean fbProviderEnabled = isProviderEnabled("facebook_id", signUp);
    boolean fbProviderVisible = isProviderVisible("facebook_id", signUp);
    if(fbProviderVisible) {
      // The disabled-provider hook fires only when a Facebook button was actually added.
      if (addFacebookLogin(currentUser, dialog, 0, signUp, fbProviderEnabled)) {
        if (!fbProviderEnabled) {
          onProviderVisibleDisabled("facebook_id", dialog);
        }
      }
    }

    boolean gProviderEnabled = isProviderEnabled("google_id", signUp);
    boolean gProviderVisible = isProviderVisible("google_id", signUp);
    if(gProviderVisible) {
      addGoogleLogin(currentUser, dialog, BT_FB_VIEW_ID, signUp, gProviderEnabled);
      if(!gProviderEnabled){
        onProviderVisibleDisabled("google_id",dialog);
      }
    }

    boolean eProviderEnabled = isProviderEnabled("email_id", signUp);
    boolean eProviderVisible = isProviderVisible("email_id", signUp);
    if(eProviderVisible) {
      addEmailLogin(currentUser, dialog, BT_G_VIEW_ID, signUp, eProviderEnabled);
      if(!eProviderEnabled){
        onProviderVisibleDisabled("email_id",dialog);
      }
    }

    // Set before the visibility check, so onNoProviderVisible receives a dialog that already has
    // its close button.
    dialog.setDismissButton(pl.torvavik.base.common.R.string.close);
    if(!eProviderVisible && !gProviderVisible && !fbProviderVisible){
      onNoProviderVisible(dialog,signUp);
    }else{
      dialog.show();
    }
  }

  /**
   * Runs on a new thread because it does network I/O. It posts the base query plus user_email and
   * resend=verify to the sign-up URL. Any exception, including a null user, leaves response null,
   * which is still passed to ResponseResultWrapper.fromNoThrow, and its message goes to
   * informUserOnResultDefSettings.
   */
  private void resendConfirmationEmail(final Context context, final AccountInfo user) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        IHttpRawResponse response = null;
        try {
          String tmpQuery = getBaseQuery(user, getAppQuery());

          tmpQuery = UtilsHttp.joinPairs(tmpQuery,
            UtilsHttp.getPairEncodedQuiet("user_email", user.getEmail()),
            UtilsHttp.getPairUnEncoded("resend", "verify"));

          response = HttpClient
            .getClient()
            .postWithCookies(getSignUpUrl(),
              tmpQuery, getCookies());
        } catch (Exception exe) {
        }
        final ResponseResultWrapper rrw = ResponseResultWrapper.fromNoThrow(
          response, context, getHelpPageUrl(), null);
        informUserOnResultDefSettings(context, null, rrw.getMessage());
      }
    }).start();
  }


  /**
   * Posted to the main looper so it can be called from any thread. Builds a scrolling form with
   * user-name-or-email and password fields inside the dialog's content layout. The login button
   * turns the input into a BasicAccount and passes it to signInWith.
   */
  protected void signInWithEmail(final Context context, final ISUser currentUser) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        ExtendedDialog alert = ExtendedDialog.createThemedDialog(
          context, ItraActivity.getDefaultSettings(),
          pl.torvavik.projects.android.common.R.string.enter_credentials_text).applyExDrawableColorToMessage();

        final RelativeLayout dialogRoot = alert.getContentLayout();
        final ScrollView sv = new ScrollView(context);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setPadding(20, 20, 20, 20);
        ll.setOrientation(LinearLayout.VERTICAL);

        // enter credentials_text description text label
        TextView tvEnterCredentials = new TextView(context);
        LinearLayout.LayoutParams lpTvEnterCredentials =
          new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvEnterCredentials.bottomMargin = 20;
        tvEnterCredentials.setLayoutParams(lpTvEnterCredentials);
        tvEnterCredentials.setText(pl.torvavik.projects.android.common.R.string.enter_credentials_text);
        tvEnterCredentials.setBackground(getPrimaryCopy(context).getDrawableMutableCopy());
        tvEnterCredentials.setPadding(20, 20, 20, 20);
        tvEnterCredentials.setGravity(Gravity.CENTER);

        // name / email label
        TextView tvUserNameOrEmail = new TextView(context);
        LinearLayout.LayoutParams lpTvUserNameOrEmail =
          new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        tvUserNameOrEmail.setLayoutParams(lpTvUserNameOrEmail);
        tvUserNameOrEmail.setText(pl.torvavik.projects.android.common.R.string.user_name_or_email_label);
        tvUserNameOrEmail.setBackground(getPrimaryCopy(context).getDrawableMutableCopy());
        tvUserNameOrEmail.setPadding(20, 20, 20, 20);
        //user variable
        final EditText etUserName = new EditText(context);
        LinearLayout.LayoutParams lpEtUserName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        etUserName.setLayoutParams(lpEtUserName);
        etUserName.setMinEms(3);
        etUserName.setId(USER_NAME_ID);
        etUserName.setBackground(getSecondaryCopy(context).getDrawableMutableCopy());
        etUserName.setPadding(20, 20, 20, 20);
        etUserName.setSingleLine();

        //password label
        TextView tvPassword = new TextView(context);
        LinearLayout.LayoutParams lpTvPassword =
          new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        tvPassword.setLayoutParams(lpTvPassword);
        tvPassword.setText(pl.torvavik.projects.android.common.R.string.password_label);
        tvPassword.setBackground(getPrimaryCopy(context).getDrawableMutableCopy());
        tvPassword.setPadding(20, 20, 20, 20);

        // password variable
        final EditText etPassword = new EditText(context);
        LinearLayout.LayoutParams lpEtPassword = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        etPassword.setLayoutParams(lpEtPassword);
        etPassword.setMinEms(3);
        etPassword.setId(PASSWORD_ID);
        etPassword.setBackground(getSecondaryCopy(context).getDrawableMutableCopy());
        etPassword.setPadding(20, 20, 20, 20);
        etPassword.setSingleLine();
        // The text class with the password variation makes the field mask what is typed.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        ll.addView(tvUserNameOrEmail);
        ll.addView(etUserName);
        ll.addView(tvPassword);
        ll.addView(etPassword);
        sv.addView(ll);
        // Stretches the inner LinearLayout to the scroll view's height when the form is shorter
        // than the dialog.
        sv.setFillViewport(true);
        sv.setBackground(getPrimaryCopy(context).getDrawableMutableCopy());
        dialogRoot.addView(sv);
        alert.setButton(22,
          pl.torvavik.projects.android.common.R.string.buttonLogin_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              String userPassword = etPassword.getText().toString();
              String userNameOrEmail = etUserName.getText().toString();
              boolean isEmailNotUserName = userNameOrEmail != null && userNameOrEmail.contains(AsciiStrings.STRING_AT);
              String userName = isEmailNotUserName ? null : userNameOrEmail;
              String userEmail = isEmailNotUserName ? userNameOrEmail : null;
              signInWith(context, new BasicAccount(userName, userPassword, userEmail));
            }
          }).setCancelButton(pl.torvavik.projects.android.common.R.string.cancel_text);
        alert.show();
      }
    });
  }

  /**
   * Runs on a new thread because the POST blocks. The query comes from getBaseQuery and goes to
   * getSignInUrl with getCookies. The server's error code picks the follow-up: 100 and 202–205
   * show the server message, 201 offers sign-up, 208 offers a new confirmation mail, and 300
   * stores the user and opens the home activity. Any exception shows the default error message
   * with the help page URL.
   */
  private void signInWith(final Context context,final AccountInfo socialAccount) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String tmpQuery = getBaseQuery(socialAccount, getAppQuery());

        IHttpRawResponse response = null;
        int responseCode;
        try {
          response = HttpClient
            .getClient()
            .postWithCookies(getSignInUrl(),
              tmpQuery, getCookies());
          responseCode = RequestResponseParser.getErrorCode(response);
          // Built before the switch but used only by the cases that show the server message.
          ResponseResultWrapper rrw = ResponseResultWrapper.fromNoThrow(
            response, context, getHelpPageUrl(), null);
          switch (responseCode) {
            case 100:
            case 202:
            case 203:
            case 204:
            case 205:
              informUserOnResultDefSettings(context, null, rrw.getMessage());
              break;
            // user not found: offer sign up
            case 201:
              askSignUpWith(context, socialAccount);
              break;
            // e-mail not verified yet
            case 208:
              informEmailNotVerified(context, socialAccount);
              break;
            // signed in
            case 300:
              settleUserAndStartHomeActivity(context, response);
              break;
            // Codes not listed above end the attempt without telling the user anything.
            default:
              break;
          }
        } catch (Exception e) {
          e.printStackTrace();
          informUserOnResultDefSettings(context, null,
            ResponseResultWrapper.getDefErrorMsg(context, getHelpPageUrl()));
        }
      }
    }).start();
  }

  /**
   * Runs on the signInWith worker thread. It needs a non-null context and home activity class,
   * stores the user from the response, then starts the home activity in a new task.
   */
  private void settleUserAndStartHomeActivity(Context context, IHttpRawResponse response) {

    Class<? extends Activity> homeActivity = getHomeActivity();
    if (context != null && homeActivity != null) {
      boolean isUser = settleUserFromServerPost(context, response);
      if (isUser) {
        Intent intent = new Intent(context, homeActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } else {
        informUserOnResultDefSettings(context, "login failed", "failed to settle user from server post");
      }
    }
  }

  /**
   * Hands the session manager and the response to RequestResponseParser.getUserBaseData to fill in
   * the user data. The return value is true regardless of what the parser does.
   */
  private boolean settleUserFromServerPost(Context context, IHttpRawResponse response) {
    RequestResponseParser.getUserBaseData(getDefaultSessionManager(), response);
    return true;
  }

  /**
   * Posted to the main looper because signInWith calls it from its worker thread. Pressing send
   * starts resendConfirmationEmail for the same account and closes the dialog.
   */
  private void informEmailNotVerified(final Context context, final AccountInfo user) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        String socialEmail = user != null ? user.getEmail() : null;
        ExtendedDialog alert = ExtendedDialog.createThemedDialog(
          context, ItraActivity.getDefaultSettings(),
          pl.torvavik.projects.android.common.R.string.loginActivity_account_with_social_login_not_verified_title,
          pl.torvavik.projects.android.common.R.string.loginActivity_account_with_social_login_not_verified_message)
          .applyExDrawableColorToMessage();
        alert.setButton(22,
          pl.torvavik.projects.android.common.R.string.btSend_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              resendConfirmationEmail(context, user);
              dialogInterface.dismiss();
            }
          }).setCancelButton(pl.torvavik.projects.android.common.R.string.cancel_text);
        alert.show();
      }
    });
  }
}
