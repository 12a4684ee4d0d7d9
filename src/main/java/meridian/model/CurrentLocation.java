/*
 * A user's position as a map key plus x and y coordinates, fixed at construction and compared by
 * value.
 */
package meridian.model;

import com.valrorio.meridian.editor.EditorKey;

/**
 * Where the user stands: a point on a map.
 */
public class CurrentLocation {

	public final EditorKey mapKey;
	public final float x;
	public final float y;

	public CurrentLocation(EditorKey mapKey, float x, float y) {
		this.mapKey = mapKey;
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CurrentLocation)) {
			return false;
		}
		CurrentLocation other = (CurrentLocation) o;
		// Equal only when both name the same map and both coordinates match exactly.
		return mapKey.equals(other.mapKey) && x == other.x && y == other.y;
	}

	@Override
	public int hashCode() {
		// Mixes the key's hash with the raw bit patterns of x and y, weighted differently.
		return mapKey.hashCode() * 31 + Float.floatToIntBits(x) * 17 + Float.floatToIntBits(y);
	}
}
