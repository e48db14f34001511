/*
 * An empty Activity subclass, annotated @Keep so shrinking tools retain it.
 */
package pl.torvavik.os.android.google.itst;

import android.app.Activity;
import android.support.annotation.Keep;

@Keep
public class ItstSettingsActivity extends Activity {

}
