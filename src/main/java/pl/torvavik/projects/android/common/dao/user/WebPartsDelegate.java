/*
 * Contract for the site-specific side of a web account: building URLs and queries per mode,
 * producing login and password-reminder strings, detecting and filling login forms in a parsed
 * IDocument, keeping additional form fields and supplying login scripts. UserWebPart forwards most
 * of its web calls here after checking that a delegate is set.
 */
package pl.torvavik.projects.android.common.dao.user;

import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;

/**
 * delegat do parsowania danych strony www
 */
public interface WebPartsDelegate<C> {

    /**
     * The mode numbers are declared out of order, with MODE_TENTH between the fifth and sixth;
     * UserWebPart builds cookie strings only for 1, 2, 3, 5, 6, 8 and 9.
     */
    @interface WebModeCodes {
        int MODE_NONE = -1;
        int MODE_FIRST = 1;
        int MODE_SECOND = 2;
        int MODE_THIRD = 3;
        int MODE_FOURTH = 4;
        int MODE_FIFTH = 5;
        int MODE_TENTH = 10;
        int MODE_SIXTH = 6;
        int MODE_SEVENTH = 7;
        int MODE_EIGHTH = 8;
        int MODE_NINTH = 9;
    }

    String getUrlForMode(int mode) throws UnsupportedOperationException;

    /**
     * UserWebPart passes its encode flag into addPhpSessId.
     */
    String getQueryForMode(int mode, IBaseData baseData, boolean addPhpSessId);

    String getWebLoginMode();

    String getPreLoginMode();

    String getDbLoginMode();

    String getRemindPasswordMode();

    String getRemindPasswordNonEncodedString(String login) throws UnsupportedOperationException;

    String getLoginNotEncodedString(final String login, final String password) throws UnsupportedOperationException;

    boolean checkHasLoginForm(IDocument document);

    boolean checkLoginFormPresents(IDocument document);

    String tryGetLoginFieldName(final IDocument document);

    String tryGetPasswordFieldName(final IDocument document);

    boolean trySetLoginField(IDocument document);

    boolean setLoginField(String loginFieldName, String passwordFieldName, String addString);

    boolean addToAdditionalFields(String name, String value);

    boolean hasInAdditionalFields(String name);

    String tryGetRestFieldString(IDocument document);

    String removeHV();

    String getLoginFormScript();

    String getLoginFormSubmitScript();

    String getElementBySelector(String selector,int i);
}
