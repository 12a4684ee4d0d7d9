package com.valrorio.meridian.editor;

import java.io.Serializable;

/**
 * Identifies an app, map, group or placemark. A placemark's parent is its map key; a map's and a
 * group's parent is the app key.
 */
public class EditorKey implements Serializable {

	private final String id;
	private final EditorKey parent;

	public EditorKey(String id) {
		this(id, null);
	}

	public EditorKey(String id, EditorKey parent) {
		this.id = id;
		this.parent = parent;
	}

	public String getId() {
		return id;
	}

	public EditorKey getParent() {
		return parent;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EditorKey)) {
			return false;
		}
		EditorKey other = (EditorKey) o;
		return id.equals(other.id) && (parent == null ? other.parent == null : parent.equals(other.parent));
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + (parent == null ? 0 : parent.hashCode());
	}
}
