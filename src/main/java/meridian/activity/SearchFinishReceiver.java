/*
 * Broadcast receiver that finishes the SearchActivity it was built with on any broadcast, ignoring
 * the intent's contents.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SearchFinishReceiver extends BroadcastReceiver {

	SearchFinishReceiver(SearchActivity searchActivity) {
		this.activity=searchActivity;
	}
	
	final SearchActivity activity;

	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
  
}
