// Stand-in for AChartEngine (not served by any registry): the XY chart renderer; keeps the X
// text labels and the axis range, the other settings are accepted and ignored.
package org.achartengine.renderer;

import java.util.Map;
import java.util.TreeMap;

import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

	private Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private double[] range;

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** x位置到文字标签，按x排序 */
	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	/** {minX, maxX, minY, maxY} */
	public void setRange(double[] range) {
		this.range = range;
	}

	public double[] getRange() {
		return range;
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setMarginsColor(int color) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setYLabels(int count) {
	}

	public void setXLabels(int count) {
	}

	public void setXLabelsAngle(float angle) {
	}

	public void setShowGridX(boolean show) {
	}
}
