package pl.torvavik.os.android.threads;

import android.support.annotation.Keep;

/**
 * <h3>Interface for boot components.</h3>
 */
@Keep
public interface IOnBootComponent<C extends IOnBootComponent<C>> {
    /**
     * Plain int constants in an annotation type. Values run from 1 to 4 in execution order.
     */
    @interface Phase {
        /*First execute global*/
        int FIRST = 1;
        /*Second execute global*/
        int SECOND = 2;
        /*Third execute global*/
        int THIRD = 3;
        /*Fourth execute global*/
        int FOURTH = 4;
    }

    /**
     * The two flags differ in sign, so zero is neither state.
     */
    @interface Status2 {
        /*Flag for indicating active state*/
        int ACTIVE = 1;
        /*Flag for indicating non active state*/
        int INACTIVE = -1;
    }

    /**
     * <h3>Is initialized.</h3>
     * @return Returns true if initialized.
     */
    boolean isInitialized();

    /**
     * <h3>Callback for component instance function initialized.</h3>
     */
    void onInitialized();


}
