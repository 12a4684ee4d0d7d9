package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of a {@link DirectionsControl}, one page per route step.
 */
public class DirectionsStepPager extends ViewPager {

	public DirectionsStepPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
