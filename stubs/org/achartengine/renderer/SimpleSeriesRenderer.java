// Stand-in for AChartEngine (not served by any registry): the per-series renderer; only the
// color is kept, the display settings are accepted and ignored.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setChartValuesTextSize(float size) {
	}

	public void setChartValuesSpacing(float spacing) {
	}
}
