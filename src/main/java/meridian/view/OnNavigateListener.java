package meridian.view;

/**
 * Told when the user pages to the next (forward) or previous map.
 */
public interface OnNavigateListener {

	void onNavigate(boolean forward);
}
