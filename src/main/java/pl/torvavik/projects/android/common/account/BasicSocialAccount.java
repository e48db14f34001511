package pl.torvavik.projects.android.common.account;

/**
 * Empty social account of a given id type: the sign-up form starts from it when no social
 * sign-in account came with the intent, so every field but the id type is null.
 */
public class BasicSocialAccount implements AccountInfo {

  private final String idType;

  public BasicSocialAccount(String idType) {
    this.idType = idType;
  }

  @Override
  public String getEmail() {
    return null;
  }

  @Override
  public String getId() {
    return null;
  }

  @Override
  public String getIdType() {
    return idType;
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getUserName() {
    return null;
  }

  @Override
  public String getPassword() {
    return null;
  }

}
