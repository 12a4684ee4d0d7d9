package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the screen of a link in the app's URL scheme, which template pages broadcast.
 */
public class LinkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startActivity(IntentFactory.createUriIntent(context, intent.getData()));
	}
}
