// Stands in for GraphView 3.x (a small working replacement).
package com.jjoe64.graphview;

public class GraphViewStyle {

	public enum GridStyle { BOTH, HORIZONTAL, VERTICAL }

	int gridColor = 0xFF888888;
	GridStyle gridStyle = GridStyle.BOTH;
	float textSize = 14f;
	int numVerticalLabels = 5;

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setGridStyle(GridStyle style) {
		gridStyle = style != null ? style : GridStyle.BOTH;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setNumVerticalLabels(int count) {
		numVerticalLabels = count;
	}
}
