/*
 * Shared defaults: the negative type id, and NOT_SET (-2), the duration TextMessage gets when none
 * is given.
 */
package pl.torvavik.os.message;

public interface MessageDefaults {
    int NEGATIVE = MessageManager.TYPE_NEGATIVE;
    int NOT_SET = MessageManager.FormErrorCodes.FORM_ERROR_ELEMENT_MISSING;
}
