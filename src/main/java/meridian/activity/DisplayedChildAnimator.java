/*
 * Forwards a displayed-child change to ViewAnimator only when the requested index differs from the
 * current one, so repeating the same index does nothing.
 */
package meridian.activity;

import android.content.Context;
import android.widget.ViewAnimator;

final class DisplayedChildAnimator extends ViewAnimator {
	final MapActivityHost owner;
	
	DisplayedChildAnimator(MapActivityHost owner, Context context) {
		super(context);
		this.owner=owner;
	}

	@Override
	public final void setDisplayedChild(int whichChild) {
		if (whichChild != getDisplayedChild())
			super.setDisplayedChild(whichChild);
	}
	
}
