/*
 * Broadcast receiver that, on any broadcast, reads the session's current location and passes it to
 * the host's updateLocation with false. It does so only when the host has no lastLocation or the
 * new location differs from it.
 */
package meridian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meridian.model.CurrentLocation;
import meridian.model.AppSession;

final class StatusReceiver extends BroadcastReceiver {

	StatusReceiver(MapActivityHost mapActivity) {
		this.owner=mapActivity;
	}
	
	final MapActivityHost owner;
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		CurrentLocation current = AppSession.getSession().getCurrentLocation();
		if (owner.lastLocation == null || !owner.lastLocation.equals(current))
			owner.updateLocation(current, false);
	}

}
