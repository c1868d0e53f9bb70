// Stands in for GraphView 3.x (a small working replacement).
package com.jjoe64.graphview;

public class GraphViewSeries {

	final GraphView.GraphViewData[] values;

	public GraphViewSeries(GraphView.GraphViewData[] values) {
		this.values = values != null ? values : new GraphView.GraphViewData[0];
	}
}
