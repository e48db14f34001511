/*
 * Supplies the sign-up screen that the welcome screen opens. It counts itself active only while
 * not paused, and it returns null instead of a list of account types.
 */
package pl.torvavik.projects.android.software.devcode.smsfree;

import pl.torvavik.projects.android.common.tor.activities.SignUpActivityBase;
import pl.torvavik.projects.android.datezone.dao.basic.BaseSpinnerItem;

/**
 * Signup activity implementation
 */

public class SignUpActivity extends SignUpActivityBase{

    @Override
    protected boolean isActive() {
        return !isPaused();
    }

    @Override
    protected BaseSpinnerItem[] getAvailableAccountTypes() {
        return null;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
