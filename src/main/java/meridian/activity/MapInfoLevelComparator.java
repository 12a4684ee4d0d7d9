/*
 * Orders maps by numeric level, lowest first. For example, levels 2 and 5 give -1 and equal levels
 * give 0, so a stable sort keeps equal-level maps in their incoming order.
 */
package meridian.activity;

import com.valrorio.meridian.maps.MapInfo;

import java.util.Comparator;

final class MapInfoLevelComparator implements Comparator<MapInfo> {
	final MapGroupResponseListener outer;
	
	MapInfoLevelComparator(MapGroupResponseListener mapGroupResponseListener) {
		this.outer=mapGroupResponseListener;
	}

	@Override
	public final int compare(MapInfo left, MapInfo right) {
		return left.level < right.level ? -1 : left.level == right.level ? 0 : 1;
	}
}
