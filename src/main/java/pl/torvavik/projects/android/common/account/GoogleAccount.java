/*
 * Wraps a Google sign-in result as an AccountInfo by keeping it inside a SerializedParcelable
 * field. Each getter reads the account back through getGoogleSignInAccount and returns null when
 * it is absent.
 */
package pl.torvavik.projects.android.common.account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import pl.torvavik.base.android.utils.parcelable.SerializedParcelable;

public class GoogleAccount implements AccountInfo{

  SerializedParcelable parcelable = new SerializedParcelable();

  public GoogleAccount(GoogleSignInAccount account) {
    parcelable.setData(account,GoogleSignInAccount.class.getName());
  }

  @Override
  public String getEmail() {
    return hasGoogleSignInAccount()?getGoogleSignInAccount().getEmail():null;
  }

  private boolean hasGoogleSignInAccount() {
    return getGoogleSignInAccount()!=null;
  }

  @Override
  public String getId() {
    return hasGoogleSignInAccount()? getGoogleSignInAccount().getId():null;
  }

  @Override
  public String getIdType() {
    // Fixed value, unlike BasicAccount, which derives its id type from its fields.
    return "google_id";
  }

  @Override
  public String getDisplayName() {
    return hasGoogleSignInAccount()? getGoogleSignInAccount().getDisplayName():null;
  }

  @Override
  public String getUserName() {
    // The user name reported here is the Google family name, not an account handle.
    return hasGoogleSignInAccount()?getGoogleSignInAccount().getFamilyName():null;
  }

  @Override
  public String getPassword() {
    return null;
  }

  /**
   * Every getter funnels through this cast of the parcelable's stored data.
   */
  public GoogleSignInAccount getGoogleSignInAccount() {
    return (GoogleSignInAccount) parcelable.getData();
  }


}
