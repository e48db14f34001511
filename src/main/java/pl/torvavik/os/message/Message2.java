/*
 * A displayable message with text, type id, duration and preferred text colour, plus one-time
 * localization; setters return Message2 for chaining.
 */
package pl.torvavik.os.message;

import pl.torvavik.base.common.annotations.NonNull;

public interface Message2 {
     void setPreferredTextColor(int color);
     int getPreferredTextColor();

     @NonNull
     String getMessageText();

     @NonNull
     int getMessageTypeId();

    int getDuration();

    Message2 setDuration(int duration);

    Message2 setNewMessageType(int newMessageType);

    Message2 localizeIfNotYet(String string);

}
