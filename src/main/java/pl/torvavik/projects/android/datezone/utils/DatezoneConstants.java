/*
 * Shared string constants: URL path segments, a query parameter name, user-facing messages and
 * labels, file name prefixes, a table name, and the app's name and code.
 */
package pl.torvavik.projects.android.datezone.utils;

public interface DatezoneConstants {
    /**
     * Interface fields are implicitly public static final.
     */
    String FORUM_PATH = "/forum/";
    String USERS_PATH = "/users/";
    String IMAGES_PATH = "/images/";
    String LIMIT_PARAM = "limit";
    String COMMENT_ADDED_MESSAGE = "Twój komentarz został dodany!";
    String COMMENTS_LABEL = "Komentarze";
    String FILE_SAVED_MESSAGE = "Zapisano treść do pliku";
    String FILE_SAVE_ERROR_MESSAGE = "Wystąpił błąd zapisu treści do pliku";
    String NO_LOGIN_LABEL = "Bez logowania";
    String BIG_PREFIX = "big_";
    String SMALL_PREFIX = "small_";
    String MAILBOX_TABLE = "tabela_poczta_odebrane";
    String APP_NAME = "DATEZONE";
    String APP_CODE = "DZ";
    /**
     * The _PL and _EN pairs hold the same label in Polish and in English.
     */
    String ANY_OR_SELECT_PL = "Dowolny lub wybierz...";
    String ANY_OR_SELECT_EN = "Any or select...";
    String OK_LABEL = "OK";

    String LOGIN_KEY = "login";
    String CHANGED_PL = "zmienione";
    String CHANGED_EN = "changed";
}
