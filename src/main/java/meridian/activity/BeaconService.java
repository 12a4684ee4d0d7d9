package meridian.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import meridian.location.LocationService;

/**
 * STAND-IN for beacon positioning, which needs a device: starting the service has the location
 * stand-in report the position that the app bundle gives.
 */
public class BeaconService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationService.start(this);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
