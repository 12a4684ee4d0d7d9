/*
 * Builds a map overlay in code from five parts: a title across the top, previous and next buttons
 * on the left and right edges, a locate button at the bottom right and zoom controls at the bottom
 * left. The activity owns the listeners, and button clicks go through the single onClick handler.
 * The paging pair starts hidden and disabled, and the zoom controls start hidden. Callers must
 * show the pair with setNavigateButtons(1) and enable each side before paging works.
 */
package meridian.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.valrorio.meridian.R;

/**
 * Controls laid over a map: the map's title at the top, buttons to page to the previous and next
 * map, a locate button and zoom controls (hidden unless asked for).
 */
public class MapControlsView extends FrameLayout implements View.OnClickListener {

	private final TextView title;
	private final Button left;
	private final Button right;
	private final Button locate;
	private final ZoomControls zoom;
	private OnNavigateListener navigateListener;
	private OnLocateListener locateListener;

	public MapControlsView(Context context) {
		super(context);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// The paging buttons show "<" and ">" and are centred vertically on their edges.
		left = button("<", Gravity.LEFT | Gravity.CENTER_VERTICAL);
		right = button(">", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		locate = button(context.getString(R.string.mr_locate), Gravity.RIGHT | Gravity.BOTTOM);
		zoom = new ZoomControls(context);
		zoom.setVisibility(GONE);
		addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));
		// A count other than 1 hides both paging buttons.
		setNavigateButtons(0);
		// Paging is off until the map's group is known.
		setNavigateLeftEnabled(false);
		setNavigateRightEnabled(false);
	}

	/**
	 * Creates a button with this view as its click listener and adds it at the given gravity, so
	 * every button ends up in onClick.
	 */
	private Button button(String text, int gravity) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return button;
	}

	@Override
	public void onClick(View view) {
		// The locate button goes to the locate listener. Every other button is a paging button and
		// tells the navigate listener forward only for the right one. A click with no matching
		// listener is dropped.
		if (view == locate && locateListener != null) {
			locateListener.onLocate();
		} else if (view != locate && navigateListener != null) {
			navigateListener.onNavigate(view == right);
		}
	}

	/** 1 shows the previous/next pair, anything else hides it. */
	public void setNavigateButtons(int count) {
		// Only a count of exactly 1 shows the pair; 0 or 2, for example, both hide it.
		left.setVisibility(count == 1 ? VISIBLE : GONE);
		right.setVisibility(count == 1 ? VISIBLE : GONE);
	}

	public void setZoomControlsVisible(boolean visible) {
		zoom.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnNavigateListener(OnNavigateListener listener) {
		navigateListener = listener;
	}

	public void setOnLocateListener(OnLocateListener listener) {
		locateListener = listener;
	}

	public void setNavigateRightEnabled(boolean enabled) {
		right.setEnabled(enabled);
	}

	public void setNavigateLeftEnabled(boolean enabled) {
		left.setEnabled(enabled);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * Hides or shows the whole overlay, title included.
	 */
	public void setControlsVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}
}
