/*
 * Supplies pager pages for a DirectionsControl, one for each step of the control's route, which it
 * reads from the control every time. Each page is inflated from a slide layout and filled with the
 * step's distance in the default unit system, its instruction text and an icon chosen from that
 * text. The page is then added to the container and returned as its own key. Because
 * getItemPosition always answers POSITION_NONE, notifyDataSetChanged discards and rebuilds every
 * page, which is how a new route appears.
 */
package com.valrorio.meridian.maps.directions;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.UnitLocale;

class DirectionsStepAdapter extends PagerAdapter {

	final DirectionsControl control;

	DirectionsStepAdapter(DirectionsControl control) {
		this.control = control;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Having no route gives zero pages, so the pager shows nothing until a route is set.
		return control.route != null ? control.route.getSteps().size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup view = (ViewGroup) LayoutInflater.from(control.getContext()).inflate(R.layout.mr_directions_slide, null);
		view.setTag("step" + position);
		RouteStep step = (RouteStep) control.route.getSteps().get(position);

		TextView textView = (TextView) view.findViewById(R.id.mr_step_distance);
		String distanceString;
		// Outside metric locales, the meter distance is converted through UnitLocale and shown
		// with the feet format string. Metric shows the raw meter value.
		if (UnitLocale.getDefault() != UnitLocale.Metric) {
			double dist = UnitLocale.metersToDefaultDistanceMeasure(step.getDistance());
			distanceString = String.format(control.getContext().getString(R.string.mr_distance_display_feet), dist);
		} else {
			distanceString = String.format(control.getContext().getString(R.string.mr_distance_display_meter), step.getDistance());
		}

		textView.setText(distanceString);
		((TextView) view.findViewById(R.id.mr_step_instructions)).setText(step.getInstructions());

		int drawableRes;
		String instructions = step.getInstructions();
		// The icon is chosen by exact string match. Any other text, including a different
		// capitalization, gets the straight arrow.
		if (instructions.equals("Slight Right")) {
			drawableRes = R.drawable.mr_ic_directions_right_soft;
		} else if (instructions.equals("Turn Right")) {
			drawableRes = R.drawable.mr_ic_directions_right;
		} else if (instructions.equals("Sharp Right")) {
			drawableRes = R.drawable.mr_ic_directions_right_hard;
		} else if (instructions.equals("Sharp Left")) {
			drawableRes = R.drawable.mr_ic_directions_left_hard;
		} else if (instructions.equals("Slight Left")) {
			drawableRes = R.drawable.mr_ic_directions_left_soft;
		} else if (instructions.equals("Turn Left")) {
			drawableRes = R.drawable.mr_ic_directions_left;
		} else if (instructions.equals("Arrive at Your Destination")) {
			drawableRes = R.drawable.mr_ic_directions_arrived;
		} else {
			drawableRes = R.drawable.mr_ic_directions_straight;
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.mr_step_icon);
		imageView.setImageDrawable(control.getResources().getDrawable(drawableRes));
		// isViewFromObject compares identity, so the returned object must be this same added view.
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
}
