// Stand-in for AChartEngine (not served by any registry): builds a GraphicalView that keeps
// the data and renderer it was given; nothing is drawn.
package org.achartengine;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;

public class ChartFactory {

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer, type);
	}

	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}
}
