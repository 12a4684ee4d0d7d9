/*
 * A FrameLayout that pages through the steps of a Route, one page per step, with previous and next
 * buttons. The constructor inflates the layout, and onFinishInflate wires the pager, its adapter
 * and the buttons. The adapter reads the route field directly. Every page change, whether by
 * swipe, button or setStepIndex, passes through onPageSelected. That method tells the listener the
 * new index and refreshes which buttons show. setRoute and setStepIndex use stepPager, so they
 * need inflation to have finished.
 */
package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.valrorio.meridian.R;

public class DirectionsControl extends FrameLayout implements ViewPager.OnPageChangeListener {

	DirectionsStepPager stepPager;
	ImageButton previousButton;
	ImageButton nextButton;
	Route route;

	private DirectionsControl$DirectionsControlListener listener;

	public DirectionsControl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		LayoutInflater.from(context).inflate(R.layout.mr_directions_control, this);
	}

	/**
	 * Hides previous on the first step and next on the last. With three steps, index 0 hides
	 * previous and index 2 hides next. Needs a non-null route.
	 */
	private void updateButtons() {
		int index = stepPager.getCurrentItem();
		previousButton.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
		nextButton.setVisibility(index == route.getSteps().size() - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	public DirectionsControl$DirectionsControlListener getListener() {
		return listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		stepPager = (DirectionsStepPager) findViewById(R.id.mr_view_pager);
		stepPager.setAdapter(new DirectionsStepAdapter(this));
		stepPager.setOnPageChangeListener(this);

		previousButton = (ImageButton) findViewById(R.id.mr_previous_step);
		nextButton = (ImageButton) findViewById(R.id.mr_next_step);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button moves the pager one step with a smooth scroll. Since the buttons are
				// hidden at the ends, clicks stay within the step range.
				if (v == nextButton) {
					stepPager.setCurrentItem(stepPager.getCurrentItem() + 1, true);
				} else if (v == previousButton) {
					stepPager.setCurrentItem(stepPager.getCurrentItem() - 1, true);
				}
			}
		};

		previousButton.setOnClickListener(onClickListener);
		nextButton.setOnClickListener(onClickListener);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetInPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (listener != null) {
			listener.onDirectionsStepChanged(position);
		}

		updateButtons();
	}

	public void setListener(DirectionsControl$DirectionsControlListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the route for the directions controller. Invoking this method with a new route
	 * (assumed by reference inequality) will reset the control and inform views to redraw with
	 * the new data.
	 *
	 * @param route the new route
	 */
	public void setRoute(Route route) {
		// The comparison is by reference, so passing the same Route object again does nothing even
		// if its steps changed.
		if (route != this.route) {
			this.route = route;

			// The adapter answers POSITION_NONE for every page, so this rebuilds all pages from
			// the new route.
			stepPager.getAdapter().notifyDataSetChanged();
			updateButtons();
		}
	}

	public void setStepIndex(int index) {
		stepPager.setCurrentItem(index);
	}
}
