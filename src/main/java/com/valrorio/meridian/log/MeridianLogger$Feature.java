/*
 * Feature tags that MeridianLogger prints in brackets before a message.
 */
package com.valrorio.meridian.log;

public enum MeridianLogger$Feature {
	DIRECTIONS
}
