/*
 * A self-registering receiver for the user background and user foreground broadcasts. Its fixed
 * static filter makes getReceiverFilter non-null, so tryRegisterSelf always registers with exactly
 * these two actions.
 */
package pl.torvavik.base.android.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Keep;

@Keep
public class UserBackgroundForegroundReceiver extends SelfRegisteringReceiver
{
	private static final IntentFilter IF = new IntentFilter() {{
		addAction(Intent.ACTION_USER_BACKGROUND);
		addAction(Intent.ACTION_USER_FOREGROUND);
	}};
	@Override
	protected IntentFilter getReceiverFilter()
	{
		return IF;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
	}
}
