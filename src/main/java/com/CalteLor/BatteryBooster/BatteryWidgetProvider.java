/*
 * Refreshes the home-screen battery widget. Each update first pushes a "Loading..." placeholder to
 * every instance of this provider and starts the statistics service. It then gives each listed
 * widget id a click action that opens the package's Splash activity. An exception while wiring one
 * widget is printed, and the loop goes on to the next id.
 */
package com.CalteLor.BatteryBooster;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.CalteLor.BatteryBooster.svc.BatteryBoosterServiceReceiver;

/**
 * Widget implementation
 * 
 */
public class BatteryWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	                     int[] appWidgetIds) {
		// One view set serves all instances, because it is applied through the provider's
		// ComponentName rather than per widget id.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.battery_info_widget);

		// Set text to Loading while service is started
		remoteViews.setTextViewText(R.id.level, "Loading...");
		ComponentName thisWidget = new ComponentName(context,
				BatteryWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, remoteViews);

		// begin service to show statistics
		Intent intent = new Intent(context, BatteryBoosterServiceReceiver.class);
		context.startService(intent);

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int widgetId : appWidgetIds) {
			try {
				// Create an Intent to launch the splash screen
				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent.putExtra("xtra", "xtra");
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The target is resolved by class name string, package plus ".Splash", so renaming
				// that activity breaks the click without a compile error.
				launchIntent.setComponent(new ComponentName(context
						.getPackageName(), context.getPackageName()
						+ ".Splash"));
				// Request code 0 and no flags mean the widgets share one PendingIntent. That works
				// because each pass through the loop builds an identical launch intent.
				PendingIntent pending = PendingIntent.getActivity(context, 0,
						launchIntent, 0);

				// A fresh view set from the same layout, so the click target R.id.widgetLayout
				// exists in it.
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.battery_info_widget);
				views.setOnClickPendingIntent(R.id.widgetLayout, pending);
				appWidgetManager.updateAppWidget(widgetId, views);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
