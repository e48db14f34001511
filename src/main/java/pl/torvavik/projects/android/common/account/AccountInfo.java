/*
 * Read-only view of an account's identity and credentials, shared by account kinds and
 * serializable.
 */
package pl.torvavik.projects.android.common.account;

import java.io.Serializable;

public interface AccountInfo extends Serializable {

  String getEmail();
  String getId();
  String getIdType();
  String getDisplayName();
  String getUserName();
  String getPassword();

}
