/*
 * Runnable that, when run, makes the controls in the owner's map fragment button layout visible.
 */
package meridian.activity;

final class ShowControlsRunnable implements Runnable {
	final MapActivityHost owner;

	ShowControlsRunnable(MapActivityHost mapActivity) {
		this.owner=mapActivity;
	}

	@Override
	public final void run() {
		owner.mapFragment.getMapButtonsLayout().setControlsVisible(true);
	}
}
