/*
 * Draws a scrollable, zoomable line chart of the readings held in Prefs.readings. The "type" extra
 * picks the metric: "level", "temp" or "volt". Each reading is plotted against its index in the
 * list, and reading times appear only as sparse axis labels. Started without extras, the activity
 * closes at once.
 */
package com.CalteLor.BatteryBooster;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.CalteLor.BatteryBooster.util.Prefs;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a chart of the logged battery data
 *
 */
public class DataCharts extends Activity {

    int chartIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which happens further down and only when extras are
        // present.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // get parameter
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String parameter = extras.getString("type");

            setContentView(R.layout.chart_layout);

            // process logged data
            String[] labels = new String[Prefs.readings.size()];
            List<String> horizontal_labels = new ArrayList<String>();

            // One point per reading, so the x values run 0..n-1 in list order rather than
            // following the real time gaps between readings.
            GraphView.GraphViewData[] points = new GraphView.GraphViewData[labels.length];

            for (int i = 0; i < labels.length; i++) {
                labels[i] = Prefs.readings.get(i).time;
                // Keeps only the times at indexes 1, 31, 61, and so on. For example, 100 readings
                // give 4 labels, at indexes 1, 31, 61 and 91.
                if (i % 30 == 1) {
                    horizontal_labels.add(labels[i]);
                }
                // A type other than the three names leaves points[i] null for every reading.
                if (parameter.equals("level")) {
                    points[i] = new GraphView.GraphViewData(i, Prefs.readings.get(i).level);
                } else if (parameter.equals("temp")) {
                    points[i] = new GraphView.GraphViewData(i, Prefs.readings.get(i).temperature);
                } else if (parameter.equals("volt")) {
                    points[i] = new GraphView.GraphViewData(i, Prefs.readings.get(i).voltage);
                }
            }

            GraphView graphView = new LineGraphView(this, "Battery Info");

            graphView.setScrollable(true);
            graphView.setScalable(true);

            graphView.setHorizontalLabels(horizontal_labels.toArray(new String[horizontal_labels
                    .size()]));

            // The grid is white at alpha 119 of 255, about 47% opaque, and only horizontal lines
            // are drawn.
            graphView.getGraphViewStyle().setGridColor(Color.argb(119, 255, 255, 255));
            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            graphView.getGraphViewStyle().setTextSize(12.0f);
            graphView.getGraphViewStyle().setNumVerticalLabels(10);
            graphView.addSeries(new GraphViewSeries(points));
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart_layout);
            // The chart is created in code and added into the chart_layout container of the layout
            // set above.
            layout.addView(graphView);
        } else {
            finish();
        }
    }

}
