package tw.com.pelnovan.IPCamViewer.Control;

import java.util.Map;

/**
 * One entry of assets/OptionInfo.plist: the camera property of an advanced option (also the name
 * of its label string), its range in camera steps, the size of one step in display units and the
 * label of that unit.
 */
public class OptionInfo {
	private final String property;
	private final int minValue;
	private final int maxValue;
	private final float unit;
	private final String unitlab;

	/**
	 * Every number key must be present, because a missing one throws NullPointerException. Plist
	 * integers and reals both pass as Number.
	 */
	public OptionInfo(Map map) {
		property = (String) map.get("property");
		minValue = ((Number) map.get("minValue")).intValue();
		maxValue = ((Number) map.get("maxValue")).intValue();
		unit = ((Number) map.get("unit")).floatValue();
		unitlab = (String) map.get("unitlab");
	}

	public String getProperty() {
		return property;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public float getUnit() {
		return unit;
	}

	public String getUnitlab() {
		return unitlab;
	}
}
