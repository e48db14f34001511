/*
 * Immutable account built from a user name, password and email. Its id and display name are always
 * null, and its id type depends on which of the fields are set.
 */
package pl.torvavik.projects.android.common.account;

public class BasicAccount implements AccountInfo {

  private final String userName;

  private final String password;

  private final String email;

  public BasicAccount(String userName, String userPassword, String userEmail) {
    this.userName = userName;
    password = userPassword;
    email = userEmail;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public String getId() {
    return null;
  }

  @Override
  public String getIdType() {
    // Email takes precedence over user name. For example, an email of "" with a user name of "bob"
    // gives user_name_id, and both null or empty gives unknown_id.
    return getEmail()!=null&&!getEmail().isEmpty()?"email_id":getUserName()!=null&&!getUserName().isEmpty()?"user_name_id":"unknown_id";
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getUserName() {
    return userName;
  }

  @Override
  public String getPassword() {
    return password;
  }

}
