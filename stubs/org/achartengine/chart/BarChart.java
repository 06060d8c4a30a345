// Stand-in for AChartEngine (not served by any registry): only the bar chart type enum.
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		DEFAULT
	}
}
