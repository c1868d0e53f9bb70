/*
 * Checks that DataCharts draws its GraphView from the reading field named by the type extra, and
 * finishes when started with no extras. drawn() opens the chart and captures every string the
 * graph draws into a list.
 */
package com.CalteLor.BatteryBooster;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.CalteLor.BatteryBooster.extra.Measurement;
import com.CalteLor.BatteryBooster.util.Prefs;
import com.jjoe64.graphview.GraphView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DataChartsTest extends Host {

	static List<String> drawn(String type) {
		Activity c = Robolectric.buildActivity(DataCharts.class, new Intent().putExtra("type", type)).setup().get();
		View chart = ((ViewGroup) c.findViewById(R.id.chart_layout)).getChildAt(0);
		assertTrue(chart instanceof GraphView);
		List<String> texts = new ArrayList<>();
		// Only this String overload of drawText is overridden, so text drawn through other
		// overloads is not captured.
		chart.draw(new Canvas() {
			@Override
			public void drawText(String t, float x, float y, Paint p) {
				texts.add(t);
			}
		});
		return texts;
	}

	@Test
	public void chartsTheChosenReadings() {
		for (int i = 0; i < 6; i++) {
			// Levels 60–65, temperatures 30–35, voltages 4000–4005: each assertion looks for the
			// last reading's value.
			Prefs.readings.add(new Measurement(60 + i, 30 + i, 4000 + i, "10:0" + i));
		}
		assertTrue(drawn("level").contains("65"));
		assertTrue(drawn("temp").contains("35"));
		assertTrue(drawn("volt").contains("4005"));
	}

	@Test
	public void finishesWithoutExtras() {
		assertTrue(Robolectric.buildActivity(DataCharts.class).setup().get().isFinishing());
	}
}
