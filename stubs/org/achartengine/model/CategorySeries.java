// Stand-in for AChartEngine (not served by any registry): a titled list of (category, value)
// pairs, as used for pie charts and, through toXYSeries, for bar charts.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	private String title;
	private List<String> categories = new ArrayList<String>();
	private List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	/** 不带名称的值，名称取其序号 */
	public void add(double value) {
		add(String.valueOf(categories.size()), value);
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return values.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}

	/** 转成x从1开始编号的XYSeries */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
