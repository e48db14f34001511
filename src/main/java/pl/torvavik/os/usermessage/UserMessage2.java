package pl.torvavik.os.usermessage;

import java.util.Map;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.IUserMessage;

/**
 * The type User message 2.
 */
public class UserMessage2 implements IUserMessage {
    /**
     * Entry keys are built as messages + STRING_PERIOD + index + STRING_PERIOD + field. For
     * example, the second entry's language is under messages, period, 2, period, lang.
     */
    static String countKey = "count";
    static String messagesKey = "messages";
    static String langKey = "lang";
    static String titleKey="msg_title";
    static String textKey="msg_text";
    private String title;
    private String message;

    /**
     * Instantiates a new User message 2.
     *
     * @param title the title
     * @param msg   the msg
     */
    public UserMessage2(String title,String msg){
        this.title = title;
        this.message = msg;
    }
    @Override
    public String getTitle() {
        return title;
    }
    @Override
    public String getMessage() {
        return message;
    }



    /**
     * Parse from user message 2.
     *
     * @param userMessageMap the user message map
     * @param userLangOrDefault the user lang or default
     * @return the user message 2
     */
    public static UserMessage2 parseFrom(Map<String, String> userMessageMap,String userLangOrDefault) {
        if (userMessageMap != null) {
            String count = userMessageMap.get(countKey);
            try {
                // A missing or non-numeric count throws NumberFormatException and yields null.
                // Indices run from 1 through count inclusive. The first entry whose lang equals
                // userLangOrDefault exactly wins, and its title or text may be null if absent.
                int countValue = Integer.parseInt(count);
                for(int i=1;i<=countValue;++i){
                    String lang = userMessageMap.get(messagesKey+ AsciiStrings.STRING_PERIOD +i+AsciiStrings.STRING_PERIOD+langKey);
                    if(lang!=null && lang.equals(userLangOrDefault)){
                        return new UserMessage2(userMessageMap.get(messagesKey+ AsciiStrings.STRING_PERIOD +i+AsciiStrings.STRING_PERIOD+titleKey),
                                userMessageMap.get(messagesKey+ AsciiStrings.STRING_PERIOD +i+AsciiStrings.STRING_PERIOD+textKey));
                    }
                }
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }
}
