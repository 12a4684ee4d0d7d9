package com.valrorio.meridian.internal.util;

import java.util.Locale;

/**
 * The measure for distances shown to the user: metric, or feet in the countries that use imperial
 * units.
 */
public class UnitLocale {

	public static final UnitLocale Imperial = new UnitLocale();
	public static final UnitLocale Metric = new UnitLocale();

	private static final double FEET_PER_METER = 3.28084;

	public static UnitLocale getDefault() {
		String country = Locale.getDefault().getCountry();
		// The United States, Liberia and Myanmar measure in feet.
		if ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) {
			return Imperial;
		}
		return Metric;
	}

	public static double metersToDefaultDistanceMeasure(double meters) {
		return getDefault() == Metric ? meters : meters * FEET_PER_METER;
	}
}
