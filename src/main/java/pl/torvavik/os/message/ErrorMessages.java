package pl.torvavik.os.message;

import android.content.res.Resources;

import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;

/**
 * Static access to the shared {@link MessageManager#SYSTEM} for code that uses ErrorMessages as a
 * class (MessageManager.ErrorMessages, imported as a type, is this class too).
 */
public class ErrorMessages {

    public static final MessageManager.TextMessage NO_ERROR = MessageManager.SYSTEM.NO_ERROR;

    public static final MessageManager.TextMessage DEFAULT_ERROR = MessageManager.SYSTEM.DEFAULT_ERROR;

    public static void addNew(int sender, Message2 message) {
        MessageManager.SYSTEM.addNew(sender, message);
    }

    public static void addNewFromException(int senderId, Resources resources, Exception e) {
        MessageManager.SYSTEM.addNewFromException(senderId, resources, e);
    }

    public static MessageManager.TextMessage tryGetMessageOrThrow(Document document) throws NoSuchElementException {
        return MessageManager.SYSTEM.tryGetMessageOrThrow(document);
    }

    public static MessageManager.TextMessage createNewNegativeMessage(String message) {
        return MessageManager.SYSTEM.createNewNegativeMessage(message);
    }

    public static MessageManager.TextMessage getErrorForSender(int sender) {
        return MessageManager.SYSTEM.getErrorForSender(sender);
    }
}
