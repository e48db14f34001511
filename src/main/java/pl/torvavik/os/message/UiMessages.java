/*
 * Fixed user-facing message strings, kept as interface constants so any class can read them as
 * UiMessages.Name. Most are Polish; several have English counterparts marked with an En suffix,
 * and a few are English only. None contains placeholders, so each is shown as written.
 */
package pl.torvavik.os.message;

public interface UiMessages {

    String EmptyString = "";

    /**
     * Interface fields are implicitly public, static and final. Every entry is therefore a
     * compile-time constant that gets inlined into callers, and changing one means recompiling the
     * code that uses it.
     */
    String CredentialsRejected =    "Podane dane uwierzytelniające zostały odrzucone.";
    /**
     * The 60-minute lockout exists only in the text; nothing here enforces it.
     */
    String AccountLocked =          "Logowanie na Twoje konto zostało zablokowane na 60 minut. Spróbuj później.";
    String InvalidLoginOrEmail =    "Nieprawidłowy login, adres e-mail lub hasło";
    String InvalidLoginOrPassword = "Nieprawidłowy login lub hasło.";
    String SessionExpiredLogin = "Nie można zalogować, gdyż dane poprzedniej sesji na urządzeniu są niepoprawne i zostały odrzucone, sesja wygasła, lub zmieniono hasło w serwisie. Zaloguj się\u00A0za pomocą aktualnego hasła";
    /**
     * The explicit final here and on RegistrationStarted changes nothing, since interface fields
     * are final already.
     */
    final String AccountNotActivated =      "Twoje konto nie zostało jeszcze aktywowane, sprawdź pocztę i kliknij w link aktywujący.";
    String AccountNotActivatedEn =  "Your account has not been activated yet, check e-mail and click the activation link.";
    final String RegistrationStarted =      "Zakładanie nowego konta rozpoczęte, sprawdź pocztę i kliknij w link potwierdzający. Jeśli nie dostałeś wiadomości z linkiem, sprawdź w folderze \"Spam\" lub \"Inne\" w swojej skrzynce pocztowej.";
    String RegistrationStartedEn =  "The process of setting up new account has been initiated. Please check your e-mail and click on the confirmation link. If you have not received the message with the link, please check the \"Spam\" or \"Others\" folder in your mailbox.";
    String NetworkProblem =         "Problem z połączeniem internetowym lub serwer niedostępny. Sprawdź połączenie internetowe lub spróbuj ponownie później.";
     String UnexpectedError =  "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.";
    String MessageConsumed  = "The Message was reset or consumed already!";
    String TimeoutProblem =   "Problem z połączeniem  - przekroczono czas połączenia - spróbuj ponownie / lub zwiększ TimeOut w opcjach / lub sprawdź połączenie.";
    String FirewallBlocked = "Problem z połączeniem  - serwer odmawia połączenia lub połączenie jest blokowane. Sprawdź ustawienia firewall!";

    String LoggedIn = "Logged In";

    /**
     * Polish and English variants of the same maintenance notice; the caller chooses one.
     */
    String MaintenanceModePl = "Trwa modernizacja serwisu datezone...";
    String MaintenanceModeEn = "Datezone server is in maintenance mode...";

    String ServerOffline = "Serwer DATEZONE OFFLINE - chwilowo niedostępny";
    String ConnectionTimeout = "Przekroczono czas połączenia z serwerem. Spróbuj ponownie wczytać profil!";


    String ResetEmailSent = "Na Twój adres e-mail została wysłana wiadomość, odbierz ją i kliknij link aby wygenerować nowe hasło.";
    String EmailNotFound = "Nie znaleziono adresu e-mail";
    String SslHandshakeFailed = "Unknown SSL handshake exception";


    String ConsentUnexpectedError = "Wystąpił nieoczekiwany błąd przy pobieraniu informacji o zgodzie spróbuj ponownie lub skontaktuj się z deweloperem";
    String RedirectError = "Wystąpił nieoczekiwany błąd! Przekierowanie po zalogowaniu nie prowadzi do strony użytkownika!";


    /**
     * Also uses a non-breaking space so that the two words around it do not wrap apart.
     */
    String DnsResolveError = "Wystąpił problem z translacją\u00A0nazwy serwera na adres ip. Sprawdź poprawność połączenia lub ustawienia serwerów DNS";



    String IncorrectLoginOrPassword = "Incorrect login or password.";
    String IncorrectLoginEmailOrPassword = "Incorrect login, e-mail address or password";


    /**
     * Both languages in one string, Polish first and English after the slash.
     */
    String CaptchaDetected = "CF - wykryto captcha / captcha was detected";


    String NotFound404 = "Wystąpił błąd 404: nie znaleziono pliku.";

}
