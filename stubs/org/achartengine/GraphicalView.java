// Stand-in for AChartEngine (not served by any registry): the chart view, a plain View that
// keeps the dataset (bar chart) or category series (pie chart) and the renderer it was given.
package org.achartengine;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {

	private XYMultipleSeriesDataset dataset;
	private CategorySeries categorySeries;
	private DefaultRenderer renderer;
	private BarChart.Type barType;

	/** 柱状图 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, DefaultRenderer renderer, BarChart.Type type) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.barType = type;
	}

	/** 饼图 */
	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.categorySeries = series;
		this.renderer = renderer;
	}

	/** 柱状图的数据，饼图为null */
	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	/** 饼图的数据，柱状图为null */
	public CategorySeries getCategorySeries() {
		return categorySeries;
	}

	public DefaultRenderer getRenderer() {
		return renderer;
	}

	/** 柱状图类型，饼图为null */
	public BarChart.Type getBarType() {
		return barType;
	}
}
