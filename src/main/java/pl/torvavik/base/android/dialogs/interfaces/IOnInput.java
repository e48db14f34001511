package pl.torvavik.base.android.dialogs.interfaces;

/**
 * Callback of a dialog gathering input (prompt): the input confirmed, the add and cancel
 * buttons, the dismissal.
 *
 * @param <D> the dialog type
 */
public interface IOnInput<D> {

    /**
     * @param sender the dialog
     * @param input  the text entered
     * @return true to close the dialog, false to keep it open (e.g. for a correction)
     */
    boolean onInputGathered(D sender, CharSequence input);

    /**
     * The dialog closed after an input or an add.
     */
    default void onDismiss(D sender) {
    }

    /**
     * The cancel button was pressed.
     */
    default void onCancel(D sender) {
    }

    /**
     * The add button was pressed.
     *
     * @return true to close the dialog
     */
    default boolean onAdd(D sender) {
        return true;
    }
}
