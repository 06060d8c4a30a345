// Stand-in for AChartEngine (not served by any registry): the chart renderer; keeps the series
// renderers, the look-and-feel settings are accepted and ignored.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

	private List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
		renderers.add(index, renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setLabelsTextSize(float size) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setMargins(int[] margins) {
	}

	public void setBackgroundColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setAxesColor(int color) {
	}

	public void setPanEnabled(boolean enabled) {
	}
}
