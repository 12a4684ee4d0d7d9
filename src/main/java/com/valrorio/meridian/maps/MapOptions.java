/*
 * Serializable flags where each true value hides one stock control. The defaults are all false, so
 * nothing is hidden.
 */
package com.valrorio.meridian.maps;

import java.io.Serializable;

/**
 * Which stock controls a map hides.
 */
public class MapOptions implements Serializable {

	public boolean HIDE_LEVELS_CONTROL;
	public boolean HIDE_LOCATION_BUTTON;
	public boolean HIDE_MAP_LABEL;

	public static MapOptions getDefaultOptions() {
		return new MapOptions();
	}
}
