/*
 * Builds, stores and reads user-facing messages. TextMessage is the concrete Message2, created
 * only through a MessageManager from a type id (positive 1, neutral 0, negative -1), a text and a
 * duration. Messages are posted per sender id with addNew and collected once with
 * getErrorForSender, which removes them. Other methods derive messages from exceptions, from
 * localized resources and from parsed HTML pages, where an alert or message div supplies the text
 * and its CSS class picks the type. A single shared instance, SYSTEM, is built during class
 * initialisation and is also read under several alias names.
 */
package pl.torvavik.os.message;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.android.localization.ResourceLocalizer;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.ServiceErrorException;
import pl.torvavik.base.common.network.http.captcha.Captcha;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

public class MessageManager {
    /**
     * CSS class names read by getMessageTypeInternal: the four message_ names match as substrings,
     * and the two alert- names must match exactly.
     */
    public static final String CLASS_NEUTRAL = "message_neutral";
    public static final String CLASS_POSITIVE = "message_positive";
    public static final String CLASS_NEGATIVE = "message_negative";
    public static final String CLASS_AJAX_POSITIVE = "message_ajax_positive";
    public static final String CLASS_AJAX_NEGATIVE = "message_ajax_negative";
    public static final String CLASS_ALERT_DANGER = "alert-danger";
    public static final String CLASS_ALERT_SUCCESS = "alert-success";
    /**
     * Message type ids; trySetPreferredTextColor maps each of these to a colour, and any other
     * value leaves the colour as it was.
     */
    public static final int TYPE_POSITIVE = 1;
    public static final int TYPE_NEGATIVE = -1;
    public static final int TYPE_NEUTRAL = 0;
    public static final int DEFAULT_LIMIT = 100;
    /**
     * Has no initializer, so it is still null when the SYSTEM initializer calls createSystem.
     */
    private static MessageManager INSTANCE;
    /**
     * Declared before SYSTEM so it is assigned before createSystem builds the instance whose
     * DEFAULT_MESSAGE uses it.
     */
    public static final String EMPTY_STRING = AsciiStrings.STRING_EMPTY;
    /**
     * Built during class initialisation; the alias fields below copy the reference held at that
     * moment.
     */
    public static MessageManager SYSTEM = createSystem();
    /** Names under which callers read the shared instance. */
    public static final MessageManager ErrorMessages = SYSTEM, errorMessages = SYSTEM, messages = SYSTEM;
    /** The static access class under the name MessageManager.ErrorMessages, for type imports. */
    public static class ErrorMessages extends pl.torvavik.os.message.ErrorMessages {
    }
    /**
     * Stored and returned as given; nothing else here reads it.
     */
    private Captcha captcha;
    /**
     * Per-instance TextMessage objects that can be changed through their setters; the alias fields
     * below point to the same objects, so a change made through one name shows through the other.
     */
    @NonNull
    public TextMessage LOGGED_IN_MESSAGE = new TextMessage(TYPE_POSITIVE, "Logged In");
    /**
     * Neutral and empty. getErrorForSender and tryGetMessage return this same object when they
     * find nothing, so any change made to it shows in every later default result.
     */
    @NonNull
    public TextMessage DEFAULT_MESSAGE = new TextMessage(TYPE_NEUTRAL, EMPTY_STRING);
    @NonNull
    public TextMessage UNEXPECTED_ERROR_MESSAGE = new TextMessage(TYPE_NEGATIVE, "Wystąpił nieoczekiwany błąd spróbuj ponownie lub skontaktuj się z wydawcą aplikacji.");
    @NonNull
    public TextMessage UNEXPECTED_CONSENT_ERROR_MESSAGE = new TextMessage(TYPE_NEGATIVE, "Wystąpił nieoczekiwany błąd przy pobieraniu informacji o zgodzie spróbuj ponownie lub skontaktuj się z deweloperem");
    @NonNull
    public TextMessage NOT_FOUND_MESSAGE = new TextMessage(TYPE_NEGATIVE, "Wystąpił błąd 404: nie znaleziono pliku.");
    /** The logged-in result, read by login code as LOGIN_OK. */
    @NonNull
    public TextMessage LOGIN_OK = LOGGED_IN_MESSAGE;
    /** "No error" placeholders: the same object getErrorForSender returns for a sender without a message. */
    @NonNull
    public TextMessage DEFAULT_ERROR = DEFAULT_MESSAGE, NO_ERROR = DEFAULT_MESSAGE;
    /**
     * The same object as UNEXPECTED_ERROR_MESSAGE.
     */
    @NonNull
    public TextMessage GENERIC_ERROR = UNEXPECTED_ERROR_MESSAGE;
    @NonNull
    public TextMessage MESSAGE_COMMENT_NOT_ADDED = new TextMessage(TYPE_NEGATIVE, "Twój komentarz nie został dodany!");
    /**
     * Holds at most one pending message per sender id: addNew overwrites an earlier one and
     * getErrorForSender removes it.
     */
    @NonNull
    private java.util.HashMap<Integer,Message2> messagesBySender = new java.util.HashMap<>();

    public MessageManager() {
    }

    public void setCaptchaUrl(Captcha captchaUrl) {
        this.captcha  = captchaUrl;
    }

    public Captcha getCaptcha() {
        return captcha;
    }

    /**
     * Always returns non-null text: the exception's message, a note naming the class when that
     * message is null, or a fixed note when e is null. For example, new IllegalStateException()
     * yields "Exception class java.lang.IllegalStateException didn't have a message!".
     */
    public String wrapExceptionMessage(Exception e) {
        return e != null ?
                e.getMessage() == null ? "Exception "+ String.valueOf(e.getClass()) +" didn't have a message!" :
                e.getMessage()
                : "passed exception to determine message was null!";
    }
    /**
     * Only a ServiceErrorException gets its resource-based message, which is requested twice, once
     * for the null test and once for the result. Any other exception, or null, falls through to
     * wrapExceptionMessage(Exception).
     */
    public String wrapExceptionMessage(Resources resources,Exception e) {
        return e != null && ServiceErrorException.class.isAssignableFrom(e.getClass()) ?
                ((ServiceErrorException)e).getMessage(resources) == null ? "Exception "+ String.valueOf(e.getClass()) +" don't have a message!" :
                        ((ServiceErrorException)e).getMessage(resources)
                : wrapExceptionMessage(e);
    }

    /**
     * Passes null resources, so a ServiceErrorException is asked for its message with null.
     */
    public void addNewFromException(int senderId, Exception e) {
        addNewFromException(senderId,null,e);
    }
    /**
     * Stores a negative message for the sender, replacing any earlier one.
     */
    public void addNewFromException(int senderId, Resources resources,Exception e) {
        String messageText = wrapExceptionMessage(resources,e);
        addNew(senderId, createNewNegativeMessage(messageText));
    }


    /**
     * True when the data of any script tag contains the text function przenies(); a document with
     * no scripts gives false.
     */
    public boolean hasMoveScript(Document document) {
        Elements scripts = document.getElementsByTag("script");
        return findScriptWithPrzeniesFunction(scripts)!=null;
    }

    /**
     * Returns the first match in document order, or null when there is none.
     */
    private Element findScriptWithPrzeniesFunction(Elements scripts) {
        Iterator<Element> iterator = scripts.iterator();
        Element element;
        while (iterator.hasNext()) {
            element = iterator.next();
            if (element.data().contains("function przenies()")) {
                return element;
            }
        }
        return null;
    }


    /**
     * Codes passed to createFormFieldError; only the two negative codes have a message.
     */
    public interface FormErrorCodes {
        int FORM_ERROR_FORM_MISSING = -1; //form missing on site or error is
        int FORM_ERROR_ELEMENT_MISSING = -2; //form element missing on site or error is
        int FORM_ERROR_NONE = 0;
    }

    /**
     * -2 and -1 map to a negative message built from the matching localized resource;
     * FORM_ERROR_NONE (0) or any other value throws UnsupportedOperationException.
     */
    public TextMessage createFormFieldError(Context context,int formErrorType,String forLang) {
        TextMessage message;
        switch (formErrorType) {
            case FormErrorCodes.FORM_ERROR_ELEMENT_MISSING:
                message = createUnhandledMessage(context, R.string.form_error_type_missing_form_element, forLang);
                break;
            case FormErrorCodes.FORM_ERROR_FORM_MISSING:
                message = createUnhandledMessage(context, R.string.form_error_type_missing_form,forLang);
                break;
            default:
                throw new UnsupportedOperationException("Not implemented form error element typer: "+formErrorType);
        }
        return message;
    }
    /**
     * Falls back to a fixed English text when the resource lookup returns null, so the message
     * always has text.
     */
    private TextMessage createUnhandledMessage(Context context,int resId,String forLang) {
        CharSequence msg = ResourceLocalizer.getLocalizedText(context,resId,forLang);
        return createNewNegativeMessage(msg!=null?msg.toString():"Error while creating translated message resource not found null");
    }

    /**
     * Uses CRLF as the separator and "en" as the language.
     */
    public String createMessageString(Context context,Integer[] resIds) {
        return createMessageString(context,AsciiStrings.STRING_CRLF,resIds,"en");
    }

    /**
     * Walks the resources in array order, joining each localized text to the text built so far
     * with the separator; an empty array returns the empty string.
     */
    public String createMessageString(Context context,String separator,Integer[] resIds,String defLang) {
        String prevString = AsciiStrings.STRING_EMPTY;
        for (int resId : resIds) {
            String nextString = ResourceLocalizer.getLocalizedText(context,resId,defLang).toString();
            prevString = UtilsManipulation.join(separator,prevString,nextString);
        }
        return prevString;
    }

    /**
     * Delegates to localizeIfNotYet, so string replaces the text only if the message has not been
     * localized before.
     */
    public Message2 localizedMessageIfNeed(Message2 errorMessage,String string) {
        return errorMessage.localizeIfNotYet(string);
    }



    public @interface MessageCodes {
        int CODE_LOWER_A = 0;
        int CODE_LOWER_B = 1;
        int CODE_LOWER_C = 2;
        int CODE_LOWER_D = 3;
        int CODE_LOWER_E = 4;
        int CODE_LOWER_F = 5;
        int CODE_LOWER_G = 7;
        int CODE_LOWER_H = 8;
        int CODE_LOWER_I = 10;
        int CODE_LOWER_J = 99;
        int CODE_LOWER_K = 12;
        int CODE_LOWER_L = 10;
        int CODE_LOWER_M = 15;
        int CODE_LOWER_N = 16;
        int CODE_LOWER_O = 17;
        int CODE_LOWER_P = 18;
        int CODE_LOWER_Q = 19;
        int CODE_LOWER_R = 20;
        int CODE_LOWER_S = 21;
        int CODE_LOWER_T = 22;
        int CODE_LOWER_U = 23;
        int CODE_LOWER_V = 24;
        int CODE_LOWER_W = 25;
        int CODE_LOWER_X = 26;
        int CODE_LOWER_Y = 27;
        int CODE_LOWER_Z = 28;
        int CODE_UPPER_A = 29;
        int CODE_UPPER_B = 30;
        int CODE_UPPER_C = 31;
        int CODE_UPPER_D = 32;
        int CODE_UPPER_E = 33;
        int CODE_UPPER_F = 34;
    }

    /**
     * The type comes from the CSS class through getMessageTypeInternal, and the duration is
     * NOT_SET.
     */
    @NonNull
    public TextMessage createMessageByClass(String messageClass, String message) {
        return new TextMessage(getMessageTypeInternal(messageClass),message);
    }

    @NonNull
    public TextMessage createMessageByClass(String messageClass, String message,int duration) {
        return new TextMessage(getMessageTypeInternal(messageClass),message,duration);
    }

    /**
     * The type id is used as given, without checking that it is one of the three TYPE_ values.
     */
    @NonNull
    public TextMessage createMessageById(int messageType, String message) {
        return new TextMessage(messageType,message);
    }
    @NonNull
    public TextMessage createMessageById(int messageType, String message,int duration) {
        return new TextMessage(messageType,message, duration);
    }


    @NonNull
    public TextMessage createNewNegativeMessage(String message) {
        return new TextMessage(TYPE_NEGATIVE,message);
    }
    @NonNull
    public TextMessage createNewPositiveMessage(String message) {
        return new TextMessage(TYPE_POSITIVE,message);
    }
    @NonNull
    public TextMessage createNewNeutraleMessage(String message) {
        return new TextMessage(TYPE_NEUTRAL,message);
    }


    /**
     * Returns INSTANCE, creating it on the first call; in this code it is called only from the
     * SYSTEM initializer.
     */
    private static MessageManager createSystem() {
        if(INSTANCE == null) {
            INSTANCE = new MessageManager();
        }
        return INSTANCE;
    }

    /**
     * A null message is ignored and leaves any earlier message for that sender in place; otherwise
     * the new message replaces the old one.
     */
    public void addNew(int sender, Message2 message) {
        if(message!=null) {
            messagesBySender.put(sender, message);
        }
    }

    public void addNewById(int sender,int messageType, String message) {
        addNew(sender, new TextMessage(messageType,message));
    }
    /**
     * Note the argument order: the text comes before the class.
     */
    public void addNewByClass(int sender,String message, String messageClass) {
        addNewById(sender,getMessageTypeInternal(messageClass),message);
    }

    /**
     * Null gives neutral. The message_ classes match as substrings, so "message_negative big" is
     * negative, while the alert- classes must equal the whole string, so "alert-success fade" is
     * neutral. The ajax names need their own tests because "message_ajax_negative" does not
     * contain "message_negative". Negative is tested first, so a string containing both
     * message_negative and message_positive counts as negative.
     */
    private int getMessageTypeInternal(String messageClass) {
        int messageType;
        if(messageClass == null) {
            messageType = TYPE_NEUTRAL;
        } else {
            if(messageClass.contains(CLASS_NEGATIVE) || messageClass.contains(CLASS_AJAX_NEGATIVE)) {
                messageType = TYPE_NEGATIVE;
            } else
            if(messageClass.contains(CLASS_POSITIVE) || messageClass.contains(CLASS_AJAX_POSITIVE) || messageClass.equals(CLASS_ALERT_SUCCESS)) {
                messageType = TYPE_POSITIVE;
            } else
            if(messageClass.equals(CLASS_ALERT_DANGER)) {
                messageType = TYPE_NEGATIVE;
            } else {
                messageType = TYPE_NEUTRAL;
            }
        }
        return messageType;
    }


    /**
     * Takes the sender's message out of the map, so a second call for the same sender gets the
     * default. For an absent sender, remove returns null and the next dereference throws
     * NullPointerException, which is caught to return DEFAULT_MESSAGE itself. A found message is
     * copied into a fresh TextMessage, which recomputes the colour and starts unlocalized.
     */
    @NonNull
    public TextMessage getErrorForSender(int sender) {
        TextMessage message;
        try {
            Message2 emInternal = messagesBySender.remove(sender);
            message = new TextMessage(emInternal.getMessageTypeId(),emInternal.getMessageText(),emInternal.getDuration());
        } catch (NullPointerException e) {
            message = DEFAULT_MESSAGE;
        }
        return message;
    }



    public TextMessage tryGetMessageOrThrow(@NonNull Document document) throws java.util.NoSuchElementException {
        return tryGetMessageOrThrow(document,null);
    }

    public TextMessage tryGetMessageOrThrow(@NonNull Document document,String spareSelectorMsgLayout) throws java.util.NoSuchElementException {
        return tryGetMessageOrThrow(document, spareSelectorMsgLayout, false);
    }

    /**
     * Throws NoSuchElementException when the document is null or no visible message element is
     * found.
     */
    @NonNull
    public TextMessage tryGetMessageOrThrow(@NonNull Document document, String spareSelector, boolean addOnlyIfSpare) throws java.util.NoSuchElementException {
        if(document != null) {
            // The default match is a div whose id attribute, or whole class attribute, is exactly
            // message.
            String msgSel = "div[id=message],div[class=message]";
            Elements divsAlert = document.select("div.alert");
            String theMsgSelector;
            // With a spare selector, addOnlyIfSpare true appends it to the default selector and
            // false replaces the default.
            if(spareSelector!=null) {
                if(addOnlyIfSpare) {
                    theMsgSelector = msgSel+","+spareSelector;
                } else {
                    theMsgSelector = spareSelector;
                }
            } else {
                theMsgSelector = msgSel;
            }
            // Any div with class alert wins; the chosen selector is tried only when there is no
            // such div.
            Elements sure = !divsAlert.isEmpty() ? divsAlert : document.select(theMsgSelector);
            // hasClass is true if any matched element has class hide, and that makes the whole
            // match count as absent.
            if(sure.size() > 0  && !sure.hasClass("hide") ) {
                Elements messParagraphs = sure.select("p");
                // The text comes from the first p inside the matches, or from the first match
                // itself when there is no p.
                Element inElement = !messParagraphs.isEmpty() ? messParagraphs.first() : sure.first();
                Element messageDIV = sure.first();
                Set<String> messageDIVClasses = messageDIV.classNames();
                // Only the first match's classes choose the type, and only alert-danger or
                // alert-success count, so a div with id message and class message_negative comes
                // out neutral. The message is built through SYSTEM, not this instance.
                return SYSTEM.createMessageByFirstApplicableClass(messageDIVClasses,inElement.text());
            } else {
                throw new java.util.NoSuchElementException("No Message Layout ID on document!");
            }
        } else {
            throw new java.util.NoSuchElementException("No document(null)!");
        }
    }

    /**
     * Stops at the first applicable class in the set's iteration order; with none, the message is
     * neutral, so the result is never null.
     */
    private TextMessage createMessageByFirstApplicableClass(Set<String> messageDIVClasses,String source) {
        TextMessage result = null;
        for (String messageClass : messageDIVClasses) {
            if(isApplicableClass(messageClass)) {
               result = createMessageByClass(messageClass,source);
                break;
            }
        }
        return result == null ? createNewNeutraleMessage(source) : result;
    }
    private boolean isApplicableClass(String className){
        return className.equals(CLASS_ALERT_DANGER) || className.equals(CLASS_ALERT_SUCCESS);
    }



    @Nullable
    public TextMessage tryGetMessage(Document document) {
        return tryGetMessage(document, null,false);
    }

    @Nullable
    public TextMessage tryGetMessage(Document document,String spareSelector) {
        return tryGetMessage(document,spareSelector,false);
    }

    /**
     * Returns the shared DEFAULT_MESSAGE instead of throwing when nothing is found; the lookup
     * runs on SYSTEM.
     */
    @Nullable
    public TextMessage tryGetMessage(Document document, String spareSelector, boolean addOnlyIfSpare) {
        TextMessage message;
        try {
            message = SYSTEM.tryGetMessageOrThrow(document,spareSelector,addOnlyIfSpare);
        } catch (NoSuchElementException e) {
           message = SYSTEM.DEFAULT_MESSAGE;
        }
        return message;
    }

    /**
     * True only when the text of the first section element's h2 exactly equals the fixed error
     * heading; a page without a section gives false.
     */
    public boolean isNotFound(Document asDocument) {
        Elements errorSec = asDocument.select("section");
        boolean result;
        if(errorSec.first()!=null) {
            result = errorSec.first().select("h2").text().equals("Wystąpił błąd");
        } else {
            result = false;
        }
        return result;
    }


    /**
     * An inner, non-static class, so each TextMessage belongs to a MessageManager; its private
     * constructors let only MessageManager code create one.
     */
    public class TextMessage implements Message2 {
        public static final int DEFAULT_TYPE = TYPE_NEGATIVE;
        /**
         * Set by setNewMessageText; while it is true, localizeIfNotYet leaves the text alone.
         */
        private boolean localized = false;

        boolean isLocalized() {
            return localized;
        }

        /**
         * Starts at DEFAULT_TYPE; the constructor overwrites it for the three known types, and any
         * other type keeps this starting value.
         */
        private int preferredTextColor = DEFAULT_TYPE;
        @NonNull
        private int messageTypeId;
        @NonNull
        private String messageText;
        @NonNull
        private int duration;

        /**
         * The duration defaults to MessageDefaults.NOT_SET.
         */
        private TextMessage( @NonNull int messageTypeId,  @NonNull String messageText) {
            this(messageTypeId,messageText,MessageDefaults.NOT_SET);
        }

        private TextMessage(@NonNull int messageTypeId,  @NonNull String messageText, int duration) {
            this.messageTypeId = messageTypeId;
            this.messageText = messageText;
            this.duration = duration;
            // Runs after messageTypeId is set so that the colour follows the type.
            trySetPreferredTextColor(messageTypeId);
        }


        @Override
        public void setPreferredTextColor(int preferredTextColor) {
            this.preferredTextColor = preferredTextColor;
        }

        @Override
        public Message2 localizeIfNotYet(String localizedString) {
            if(!isLocalized()) {
               setNewMessageText(localizedString,true);
            }
            return this;
        }

        /**
         * Compares duration, type and text only; the colour and the localized flag are ignored,
         * matching hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TextMessage that = (TextMessage) o;

            if (duration != that.duration) return false;
            if (messageTypeId != that.messageTypeId) return false;
            return messageText.equals(that.messageText);

        }

        /**
         * Uses the same fields as equals. For example, duration -2 and type 1 give 31 * (31 * -2 +
         * 1) = -1891, plus the text's hash.
         */
        @Override
        public int hashCode() {
            int result = duration;
            result = 31 * result + messageTypeId;
            result = 31 * result + messageText.hashCode();
            return result;
        }

        @Override
        public int getPreferredTextColor() {
            return preferredTextColor;
        }

        @Override
        @NonNull
        public String getMessageText() {
            return messageText;
        }

        @Override
        @NonNull
        public int getMessageTypeId() {
            return messageTypeId;
        }

        @Override
        public int getDuration() {
            return duration;
        }


        @Override
        public Message2 setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Also recomputes the colour, so changing the type from 1 to -1 switches white to black;
         * an unknown type keeps the old colour.
         */
        @Override
        public Message2 setNewMessageType(int newMessageType) {
            messageTypeId = newMessageType;
            trySetPreferredTextColor(newMessageType);
            return this;
        }

        /**
         * Passing false clears the localized flag, so the next localizeIfNotYet replaces the text
         * again.
         */
        public Message2 setNewMessageText(String newMessageText,boolean localized) {
            messageText = newMessageText;
            this.localized = localized;
            return this;
        }

        /**
         * Positive gets white, while neutral and negative get black; other values leave the colour
         * untouched.
         */
        private void trySetPreferredTextColor(int newMessageType) {
            switch (newMessageType) {
                case TYPE_POSITIVE:
                    preferredTextColor = android.graphics.Color.WHITE;
                    break;
                case TYPE_NEGATIVE:
                    preferredTextColor = android.graphics.Color.BLACK;
                    break;
                case TYPE_NEUTRAL:
                    preferredTextColor = android.graphics.Color.BLACK;
                    break;
            }
        }
    }


}
