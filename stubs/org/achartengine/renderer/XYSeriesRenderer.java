// Stand-in for AChartEngine (not served by any registry): the per-series renderer of an XY chart.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
