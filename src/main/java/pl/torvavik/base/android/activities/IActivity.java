package pl.torvavik.base.android.activities;

import android.support.annotation.Keep;

/**
 * A base activity that others can work on (lists, pickers, ads).
 */
@Keep
public interface IActivity extends IBaseActivity {
}
