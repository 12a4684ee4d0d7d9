package meridian.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layout parameters and spacing for views added in code.
 */
public class LayoutHelper {

	public LayoutHelper(Context context) {
	}

	public ViewGroup.LayoutParams params(int width, int height) {
		return new FrameLayout.LayoutParams(width, height);
	}
}
