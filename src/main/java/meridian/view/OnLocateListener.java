package meridian.view;

/**
 * Told when the user asks to be shown on the map.
 */
public interface OnLocateListener {

	void onLocate();
}
