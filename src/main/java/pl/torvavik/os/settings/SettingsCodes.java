package pl.torvavik.os.settings;

/**
 * ResponseCodes are app-defined and do not follow HTTP numbering: MOVED is 300, FOUND is 301,
 * UNAUTHORIZED is 410 and NOT_FOUND is 900. CREATED and ACCEPTED_ALT are both 210, so one switch
 * cannot list both as case labels, and a received 210 cannot tell them apart. STEP_* codes (1–5)
 * share no value with the other codes. The ERR_* codes lie between 1010 and 1060, just above
 * RANGE_ERROR at 1000.
 */
public interface SettingsCodes {

    /**
     * Stałe kodów odpowiedzi
     */
    @interface ResponseCodes {
        /**
         * Kod błędnej autoryzacji
         */
        public static final int ERR_AUTH = 1010;
        /**
         * Kod błędnego hasła
         */
        public static final int ERR_LOGIN = 1011;
        /**
         * Kod błędnego tokenu
         */
        public static final int ERR_TOKEN = 1012;
        /**
         * Kod błędu połączenia
         */
        public static final int ERR_NETWORK = 1020;
        /**
         * Kod błędu - timeout
         */
        public static final int ERR_TIMEOUT = 1021;
        /**
         * Kod błędu serwera
         */
        public static final int ERR_SERVER = 1022;
        /**
         * Kod błędu parsowania
         */
        public static final int ERR_PARSE = 1030;
        /**
         * Kod wyczerpania quota
         */
        public static final int ERR_QUOTA = 1040;
        /**
         * Kod braku uprawnień
         */
        public static final int ERR_PERMISSION = 1050;
        /**
         * Nieaktywne konto
         */
        public static final int ERR_ACCOUNT = 1060;
        /**
         * Ogólny wiadomość restrykcyjna
         */
        public static final int WARN_LIMIT = 1300;
        /**
         * Kod synchronizacji
         */
        public static final int NOTICE_SYNC = 1100;
        /**
         * Flaga efektu do aktualizacji
         */
        public static final int NOTICE_UPDATE = 1200;
        /**
         * Ponów żądanie
         */
        public static final int NOTICE_RETRY = 1400;
        /**
         * Kod inicjalizacji kroku
         */
        public static final int STEP_INIT = 1;
        /**
         * Kod załadowania/pobrania kroku
         */
        public static final int STEP_LOAD = 2;
        /**
         * Kod parsowania kroku
         */
        public static final int STEP_PARSE = 3;
        /**
         * Kod zapisu danych kroku
         */
        public static final int STEP_SAVE = 4;
        /**
         * Kod zakończenia kroku
         */
        public static final int STEP_DONE = 5;
        /**
         * Wszystko OK
         */
        public static final int OK = 200;
        /**
         * Stworzono lub wysłano
         */
        public static final int CREATED = 210;
        /**
         * Kontynuuj
         */
        public static final int CONTINUE = 100;
        /**
         * W trakcie przetwarzania wysłanego żądania
         */
        public static final int PROCESSING = 102;
        /**
         * Przetwarzanie w realizacji
         */
        public static final int ACCEPTED = 103;
        /**
         * Brak treści
         */
        public static final int NO_CONTENT = 104;
        /**
         * Zresetuj treść
         */
        public static final int RESET_CONTENT = 105;
        /**
         * Odpowiedź nie została w pełni wysłana
         */
        public static final int PARTIAL = 106;
        /**
         * Operacja zakończona powodzeniem
         */
        public static final int MULTI_STATUS = 107;
        /**
         * Przetworzono pozytywnie jednak brak master
         */
        public static final int ACCEPTED_ALT = 210;
        /**
         * Przeczytano z pamięci podręcznej
         */
        public static final int PREFETCH = 220;
        /**
         * Żądana strona została przeniesiona
         */
        public static final int MOVED = 300;
        /**
         * Żądana strona została znaleziona
         * za pomocą adresu URL przekazanego w nagłówku Location.
         */
        public static final int FOUND = 301;
        /**
         * Odpowiedź można znaleźć
         * za pomocą innego adresu URL w nagłówku Location (metoda GET).
         */
        public static final int SEE_OTHER = 320;
        /**
         * Odpowiedź nie została zmodyfikowana
         */
        public static final int NOT_MODIFIED = 321;
        /**
         * Żądana strona została chwilowo przeniesiona
         * za pomocą innego adresu URL
         */
        public static final int TEMP_REDIRECT = 331;
        /**
         * Żądana strona została definitywnie przeniesiona
         * za pomocą innego adresu URL
         */
        public static final int PERM_REDIRECT = 332;
        /**
         * Niewłaściwe zapytanie
         */
        public static final int BAD_REQUEST = 400;
        /**
         * Niewłaściwy sposób autoryzacji
         */
        public static final int UNAUTHORIZED = 410;
        /**
         * Nie znaleziono strony
         */
        public static final int NOT_FOUND = 900;
        /**
         * Określony zakres jest niedostępny
         */
        public static final int RANGE_ERROR = 1000;
    }

    /**
     * Declares no members.
     */
    interface Placeholder {}
}
