/*
 * Holds string constants for error and result keys, the "ec"-prefixed error-code fields, and the
 * VAL_ values naming auth, app, user or unknown.
 */
package pl.torvavik.projects.android.datezone.network.consts;

import android.support.annotation.Keep;

@Keep
public interface Values {

    String ERROR = "error";

    String RESULT = "result";

    String ERROR_CODE = "ec";

    String ERROR_CODE_MESSAGE_CLASS = "ecc";
    String ERROR_CODE_MESSAGE_LANG = "ecl";
    String ERROR_CODE_MESSAGE_LANG_TRANSLATED ="eclt";
    String ERROR_CODE_MESSGAE = "ecm";


    String VAL_AUTH = "auth";
    String VAL_APP = "app";
    String VAL_USER = "user";
    String VAL_UNKNOWN = "unknown";

}
