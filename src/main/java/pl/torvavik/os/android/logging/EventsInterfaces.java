/*
 * Defines the string names sent to an analytics tracker and the methods a tracker implementation
 * must provide. Each nested @interface is a @StringDef group, so lint flags an argument annotated
 * with that group when it is not one of the group's constants; the check runs only at build time
 * and any String still compiles. Typical calls pair a category or action from one group with a
 * label from another, for example sendContentEvent(UserContentEvent.USER_CONTENT_OPENED,
 * ContentType.CONTENT_SINGLE_FILM_OPENED). @Keep stops code shrinking from removing or renaming
 * the interface.
 */
package pl.torvavik.os.android.logging;

import android.support.annotation.Keep;
import android.support.annotation.StringDef;

@Keep
public interface EventsInterfaces {
    interface ActivityNames {
        String DATEZONE_HOME_ACTIVITY = "DatezoneHomeActivity";
        String LOGIN_ACTIVITY = "LoginActivity";
        String AUTH_ON_WEB_ACTIVITY = "AuthOnWebActivity";
        String REGISTRATION_ACTIVITY_MAIN_VIEW = "RegistrationActivityMainView";
        String SHOW_PROFILE_ACTIVITY_OPENED = "ShowProfileActivityOpened";
        String ACTION_ACTIVITY_OPENED = "ActionActivityOpened";
        String PROFILE_ACTION_ACTIVITY_OPENED = "ProfileActionActivityOpened";
        String SHOW_PROFILE_LISTING_ACTIVITY_MAIN_VIEW = "ShowProfileListingActivityMainView";
        String SETTINGS_PREFERENCE_ACTIVITY = "SettingsPreferenceActivity";
        String SETTINGS_AVATAR_PREFERENCE_ACTIVITY = "SettingsAvatarPreferenceActivity";
        String WITHOUT_CONTENT_ACTIVITY = "WithoutContentActivity";
        String AGREEMENTS_SETTINGS_ACTIVITY = "AgreementsSettingsActivity";
        String SETTINGS_APPEARANCE_ACTIVITY = "SettingsAppearanceActivity";
        String VIRTUAL_CURRENCY_ACCOUNT_SETTINGS_ACTIVITY = "VirtualCurrencyAccountSettingsActivity";
        String REGISTRATION_VERIFY_ACTIVITY = "RegistrationVerifyActivity";
    }

    /**
     * Actions for sendActivationEvent; the request, response and help-opened values are the only
     * ones lint allows there.
     */
    @StringDef(value = {
            ActivationEvent.ACTIVATION_REQUEST_EVENT,
            ActivationEvent.ACTIVATION_RESPONSE_EVENT,
            ActivationEvent.ACTIVATION_HELP_EVENT
    }
    )
    @interface ActivationEvent {
        String ACTIVATION_REQUEST_EVENT = "ActivationRequest";
        String ACTIVATION_RESPONSE_EVENT = "ActivationResponse";
        String ACTIVATION_HELP_EVENT = "ActivationHelpOpened";
    }

    /**
     * Labels for sendActivationEvent: thirteen constants, the six outcome values and the seven
     * single-word values after the blank line, all in one allowed set.
     */
    @StringDef({
            ActivationStatus.PACKET_ACTIVATED_ACTIVATION_STATUS,
            ActivationStatus.PACKET_ALREADY_ACTIVATED_ACTIVATION_STATUS,
            ActivationStatus.WRONG_CODE_ACTIVATION_STATUS,
            ActivationStatus.CODE_USED_BY_OTHER_USE_ACTIVATION_STATUS,
            ActivationStatus.ACTVATION_ERROR,
            ActivationStatus.WRONG_PACKET_SET_STATUS,
            ActivationStatus.ADVERTS_ACTIVATION_STATUS,
            ActivationStatus.MAIL_ACTIVATION_STATUS,
            ActivationStatus.SEARCH_ACTIVATION_STATUS,
            ActivationStatus.ACCOUNTING_ACTIVATION_STATUS,
            ActivationStatus.EMOJI_ACTIVATION_STATUS,
            ActivationStatus.SAVE_CONTENT_ACTIVATION_STATUS,
            ActivationStatus.PACKET_TABLE_ACTIVATION_STATUS
    })
    @interface ActivationStatus {
        String PACKET_ACTIVATED_ACTIVATION_STATUS = "PacketActivated";
        String PACKET_ALREADY_ACTIVATED_ACTIVATION_STATUS = "PacketAlreadyActivated";
        String WRONG_CODE_ACTIVATION_STATUS = "WrongCode";
        String CODE_USED_BY_OTHER_USE_ACTIVATION_STATUS = "CodeUsedByOtherUser";
        String ACTVATION_ERROR = "ActivationError";
        String WRONG_PACKET_SET_STATUS = "WrongPacketSet";

        // Because these share the @StringDef above, lint accepts them as a label;
        // sendActivationEvent's section parameter is unannotated, so nothing checks what is passed
        // there.
        String ADVERTS_ACTIVATION_STATUS = "Adverts";
        String MAIL_ACTIVATION_STATUS = "Mail";
        String SEARCH_ACTIVATION_STATUS = "Search";
        String ACCOUNTING_ACTIVATION_STATUS = "Accounting";
        String EMOJI_ACTIVATION_STATUS = "Emoji";
        String SAVE_CONTENT_ACTIVATION_STATUS = "SaveContent";
        String PACKET_TABLE_ACTIVATION_STATUS = "PacketTable";
    }

    /**
     * Actions for both sendAccountingEvent overloads; values are dash-separated paths, so a
     * registration step reads as Account-Registration- followed by the step and, where present, an
     * outcome suffix such as -Ok or -Failed.
     */
    @StringDef({
            AccountEvent.ACCOUNT_CREATED_ACCOUNT_EVENT,
            AccountEvent.ACCOUNT_DELETED_ACCOUNT_EVENT,
            AccountEvent.ACCOUNT_LOGGED_IN_ACCOUNT_EVENT,
            AccountEvent.ACCOUNT_LOGGED_OUT_ACCOUNT_EVENT,
            AccountEvent.ACCOUNT_RE_LOGIN_ACCOUNT_EVENT,
            AccountEvent.ACCOUNT_APP_OPEN,
            AccountEvent.ACCOUNT_APP_EXIT,
            AccountEvent.LOGIN_ACCOUNT_FAILED_EVENT,
            AccountEvent.LOGIN_STARTED_EVENT,
            AccountEvent.REGISTRATION_CODE_GENERATION_EVENT,
            AccountEvent.REGISTRATION_CODE_GENERATION_GENERATED_EVENT,
            AccountEvent.REGISTRATION_CODE_GENERATION_FAILED_EVENT,
            AccountEvent.REGISTRATION_CODE_BITCOIN_PAYMENT_STARTED,
            AccountEvent.REGISTRATION_CODE_BITCOIN_PAYMENT_SUCCESS,
            AccountEvent.REGISTRATION_CODE_BITCOIN_PAYMENT_FAILED,
            AccountEvent.REGISTRATION_CODE_PAYPAL_PAYMENT_STARTED,
            AccountEvent.REGISTRATION_CODE_PAYPAL_PAYMENT_SUCCESS,
            AccountEvent.REGISTRATION_CODE_PAYPAL_PAYMENT_FAILED,
            AccountEvent.REGISTRATION_CODE_PAYPAL_PAYMENT_CANCELED,
            AccountEvent.REGISTRATION_CODE_CHECKING_EVENT,
            AccountEvent.REGISTRATION_CODE_CHECKING_OK_EVENT,
            AccountEvent.REGISTRATION_CODE_CHECKING_FAILED_EVENT,
            AccountEvent.REGISTRATION_SEND_EVENT,
            AccountEvent.REGISTRATION_FAILED_EVENT,
            AccountEvent.REGISTRATION_REGISTERED_EVENT

    })
    @interface AccountEvent {
        String ACCOUNT_CREATED_ACCOUNT_EVENT = "Account-Created";
        String ACCOUNT_DELETED_ACCOUNT_EVENT = "Account-Deleted";
        String ACCOUNT_LOGGED_IN_ACCOUNT_EVENT = "Account-LoggedIn";
        String ACCOUNT_LOGGED_OUT_ACCOUNT_EVENT = "Account-LoggedOut";
        String ACCOUNT_RE_LOGIN_ACCOUNT_EVENT = "Account-ReLogin";


        String ACCOUNT_APP_OPEN = "Account-AppOpen";
        String ACCOUNT_APP_EXIT = "Account-AppExit";

        String LOGIN_ACCOUNT_FAILED_EVENT = "Account-LoginFailed";
        // The value is LoginStarted, without the Account- prefix that the neighbouring values
        // carry.
        String LOGIN_STARTED_EVENT = "LoginStarted";
        String REGISTRATION_CODE_GENERATION_EVENT = "Account-Registration-CodeGeneration";
        String REGISTRATION_CODE_GENERATION_GENERATED_EVENT = "Account-Registration-CodeGeneration-Generated";
        String REGISTRATION_CODE_GENERATION_FAILED_EVENT = "Account-Registration-CodeGeneration-Failed";

        // The Bitcoin steps have started, success and failed values, with no canceled value.
        String REGISTRATION_CODE_BITCOIN_PAYMENT_STARTED = "Account-Registration-Code-Bitcoin-PaymentStarted";
        String REGISTRATION_CODE_BITCOIN_PAYMENT_SUCCESS = "Account-Registration-Code-Bitcoin-Payment-Success";
        String REGISTRATION_CODE_BITCOIN_PAYMENT_FAILED  = "Account-Registration-Code-Bitcoin-Payment-Failed";

        // The PayPal steps add Canceled, so the four values cover a start plus the three outcomes
        // OnPayPalPaymentResult reports.
        String REGISTRATION_CODE_PAYPAL_PAYMENT_STARTED = "Account-Registration-Code-PayPal-Payment-Started";
        String REGISTRATION_CODE_PAYPAL_PAYMENT_SUCCESS = "Account-Registration-Code-PayPal-Payment-Success";
        String REGISTRATION_CODE_PAYPAL_PAYMENT_FAILED = "Account-Registration-Code-PayPal-Payment-Failed";
        String REGISTRATION_CODE_PAYPAL_PAYMENT_CANCELED = "Account-Registration-Code-PayPal-Payment-Canceled";

        String REGISTRATION_CODE_CHECKING_EVENT = "Account-Registration-CodeChecking";
        String REGISTRATION_CODE_CHECKING_OK_EVENT = "Account-Registration-CodeChecking-Ok";
        String REGISTRATION_CODE_CHECKING_FAILED_EVENT = "Account-Registration-CodeChecking-Failed";
        String REGISTRATION_SEND_EVENT = "Account-Registration-Send";
        String REGISTRATION_FAILED_EVENT = "Account-Registration-Failed";
        String REGISTRATION_REGISTERED_EVENT = "Account-Registration-Registered";
    }

    /**
     * Categories for the four sendAdvertEvent methods, each paired with an AdvertType tag.
     */
    @StringDef(value = {
            AdvertEvent.ADVERT_OPENED_EVENT_NAME,
            AdvertEvent.ADVERT_LOADED_EVENT_NAME,
            AdvertEvent.ADVERT_EXCEPTION_EVENT_NAME,
            AdvertEvent.ADVERT_LOAD_FAILED_EVENT_NAME,
            AdvertEvent.ADVERT_REQUESTED_EVENT_NAME,
            AdvertEvent.ADVERT_DISMISSED_EVENT_NAME,
            AdvertEvent.ADVERT_IMPRESSION,
            AdvertEvent.ADVERT_REWARD_GRANTED_SUCCESS,
            AdvertEvent.ADVERT_REWARD_GRANTED_FAILED,
            AdvertEvent.ADVERT_PLAYBACK_ERROR,
            AdvertEvent.ADVERT_LOAD_FAILURE})
    @interface AdvertEvent {
        /**
         * The {@code AdvertOpened} event is logged when an ad was opened
         */
        String ADVERT_OPENED_EVENT_NAME = "AdvertOpened";
        /**
         * The {@code AdvertLoaded} event is logged when an ad was loaded
         */
        String ADVERT_LOADED_EVENT_NAME = "AdvertLoaded";
        /**
         * The {@code AdvertException} event is logged on an ad exception
         */
        String ADVERT_EXCEPTION_EVENT_NAME = "AdvertException";
        /**
         * The {@code AdvertLoadFailed} event is logged when an ad load failed
         */
        String ADVERT_LOAD_FAILED_EVENT_NAME = "AdvertLoadFailed";
        /**
         * The {@code AdvertRequested} event is logged when an ad was requested
         */
        String ADVERT_REQUESTED_EVENT_NAME = "AdvertRequested";
        /**
         * The {@code AdvertDismissed} event is logged when an ad was removed
         */
        String ADVERT_DISMISSED_EVENT_NAME = "AdvertDismissed";

        // Its value is AdvertComplete, so the tracker receives that string whenever this constant
        // is used.
        String ADVERT_IMPRESSION = "AdvertComplete";
        /**
         * The {@code AdvertRewardGrantedSuccess} event is logged when an ad reward granted success
         */
        String ADVERT_REWARD_GRANTED_SUCCESS = "AdvertRewardGrantedSuccess";
        /**
         * The {@code AdvertRewardGrantedFailed} event is logged when an ad reward granted  failed
         */
        String ADVERT_REWARD_GRANTED_FAILED = "AdvertRewardGrantedFailed";

        /**
         * The {@code AdvertPlaybackError} event is logged when an ad play did end with error
         */
        String ADVERT_PLAYBACK_ERROR = "AdvertPlaybackError";

        /**
         * The {@code AdvertLoadFailure} event is logged when an ad load end with error
         */
        String ADVERT_LOAD_FAILURE = "AdvertLoadFailure";
    }

    /**
     * Advert type tag
     */
    @StringDef(value = {
            AdvertType.BANNER_ADVERT_TYPE,
            AdvertType.INTERSTITIAL_ADVERT_TYPE,
            AdvertType.NATIVE_ADVERT_TYPE,
            AdvertType.REWARD_TYPE})
    @interface AdvertType {
        String BANNER_ADVERT_TYPE = "AdvertBanner";
        String INTERSTITIAL_ADVERT_TYPE = "AdvertInterstitial";
        String NATIVE_ADVERT_TYPE = "AdvertNativeCep";
        // Its value, rewardedVideo, starts in lowercase and lacks the Advert prefix the other
        // three share, so a filter on that prefix misses it.
        String REWARD_TYPE = "rewardedVideo";
    }

    /**
     * Labels for sendContentEvent, paired with a UserContentEvent category.
     */
    @StringDef({
            ContentType.CONTENT_IMAGE_FILM_GALLERY_OPENED,
            ContentType.CONTENT_IMAGE_PHOTO_GALLERY_OPENED,
            ContentType.CONTENT_IMAGE_SINGLE_PHOTO_OPENED,
            ContentType.CONTENT_SINGLE_FILM_OPENED,
            ContentType.CONTENT_ATTACHMENT_OPENED
    })
    @interface ContentType {
        String CONTENT_IMAGE_FILM_GALLERY_OPENED = "ContentFilmsGallery";
        String CONTENT_IMAGE_PHOTO_GALLERY_OPENED = "ContentPhotoGallery";
        String CONTENT_IMAGE_SINGLE_PHOTO_OPENED = "ContentSinglePhoto";
        String CONTENT_SINGLE_FILM_OPENED = "ContentSingleFilm";
        String CONTENT_ATTACHMENT_OPENED = "ContentAttachment";
    }

    /**
     * Categories for sendContentEvent; the two values, UserContentOpened and
     * WithoutLoginContentOpened, let reports keep the two cases apart.
     */
    @StringDef({
            UserContentEvent.USER_CONTENT_OPENED,
            UserContentEvent.UNAUTH_USER_CONTENT_OPENED
    })
    @interface UserContentEvent {
        String USER_CONTENT_OPENED = "UserContentOpened";
        String UNAUTH_USER_CONTENT_OPENED = "WithoutLoginContentOpened";
    }

    /**
     * Labels for sendNavigationEvent, whose action is a FragmentEvent and whose activity argument
     * is an unchecked string.
     */
    @StringDef({
            FragmentType.STANDALONE_FRAGMENT_TYPE,
            FragmentType.PAGER_FRAGMENT_TYPE,
            FragmentType.PAGER_CHILD_FRAGMENT_TYPE
    })
    @interface FragmentType {
        String STANDALONE_FRAGMENT_TYPE = "StandaloneFragment";
        String PAGER_FRAGMENT_TYPE = "PagerFragment";
        String PAGER_CHILD_FRAGMENT_TYPE = "PagerChildFragment";
    }

    /**
     * FragmentOpened is the only action lint allows for sendNavigationEvent.
     */
    @StringDef({
            FragmentEvent.FRAGMENT_OPENED
    })
    @interface FragmentEvent {
        String FRAGMENT_OPENED = "FragmentOpened";
    }

    /**
     * Allowed source values for sendUserActionEvent.
     */
    @StringDef({
            MessageEvent.MESSAGE_SEND_EVENT,
            MessageEvent.REMOTE_MESSAGE_RECEIVED
    })
    @interface MessageEvent {
        String MESSAGE_SEND_EVENT = "MessageSend";
        String REMOTE_MESSAGE_RECEIVED = "RemoteMessageReceived";
    }

    /**
     * The single action lint allows for sendInvitationEvent.
     */
    @StringDef({
            InvitationEvent.INVITATION_SEND_EVENT
    })
    @interface InvitationEvent {
        String INVITATION_SEND_EVENT = "InvitationToUseApplicationSend";
    }

    /**
     * Allowed event values for sendTrackerEventNoUser, the only method that takes one of these.
     */
    @StringDef({
            TrackerEvent.NAVIGATION_EVENT,
            TrackerEvent.ACCOUNTING_EVENT,
            TrackerEvent.CONTENT_EVENT,
            TrackerEvent.ADVERT_EVENT,
            TrackerEvent.ACTIVATION_EVENT,
            TrackerEvent.PROFILE_ACTIVITY_ACTIONS_EVENT,
            TrackerEvent.USER_ACTION_EVENT,
            TrackerEvent.SCREEN_EVENT,
            TrackerEvent.INVITATION_EVENT
    })
    @interface TrackerEvent {
        String NAVIGATION_EVENT = "NavigationEvent";
        String ACCOUNTING_EVENT = "AccountingEvent";
        String CONTENT_EVENT = "ContentEvent";
        String ADVERT_EVENT = "AdvertEvent";
        String ACTIVATION_EVENT = "ActivationEvent";
        String PROFILE_ACTIVITY_ACTIONS_EVENT = "ProfileActivityActionsEvent";
        String USER_ACTION_EVENT = "UserActionEvent";
        String SCREEN_EVENT = "ScreenEvent";
        String INVITATION_EVENT = "InvitationEvent";
    }

    /**
     * Accepts any name, since the parameter carries no annotation.
     */
    void sendScreen(String activityName);

    /**
     * Only the event is checked; action and nameOrLabel are free strings.
     */
    void sendTrackerEventNoUser(@TrackerEvent String event, String action, String nameOrLabel);

    /**
     * Overload that also takes a label; the next one takes only the action.
     */
    void sendAccountingEvent(@AccountEvent String action, String label);

    void sendAccountingEvent(@AccountEvent String action);

    /**
     * No parameter is annotated, so any strings pass lint.
     */
    void sendProfileActivityEvent(String action, String profilePath, String otherPartyProfilePath);


    /**
     * Same parameter list as sendAdvertEventNoUser, so only the method chosen tells the two apart.
     */
    void sendAdvertEvent(@AdvertEvent String category, @AdvertType String tag, String network);

    /**
     * Adds a free-form label to the category, tag and network.
     */
    void sendAdvertEventUser(@AdvertEvent String category, @AdvertType String tag, String network, String label);

    void sendAdvertEventNoUser(@AdvertEvent String category, @AdvertType String tag, String network);

    /**
     * Drops the network argument, leaving only category and tag.
     */
    void sendAdvertEventNoUserNoNetwork(@AdvertEvent String category, @AdvertType String tag);

    void sendContentEvent(@UserContentEvent String category, @ContentType String label);

    void sendNavigationEvent(@FragmentEvent String action, @FragmentType String label, String activity);

    /**
     * Only source is checked; sessionId and otherPartyId are free strings.
     */
    void sendUserActionEvent(@MessageEvent String source, String sessionId, String otherPartyId);

    /**
     * invitationKey and category are unchecked; the action must be INVITATION_SEND_EVENT.
     */
    void sendInvitationEvent(@InvitationEvent String action, String invitationKey, String category);

    /**
     * Unlike action and label, section takes no annotation, so any string passes there.
     */
    void sendActivationEvent(@ActivationEvent String action, @ActivationStatus String label, String section);

    /**
     * Lets callers test the implementation's state before sending; what counts as initialized is
     * left to the implementation.
     */
    boolean isInitialized();

}
