package com.CalteLor.BatteryBooster.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.CalteLor.BatteryBooster.R;

public class BatteryApp extends Application {

	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	
	public static int TYPE_SUCCESS = 0,
					  TYPE_INFO = 1,
					  TYPE_ERROR = 2;
	
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(Prefs.PREFS_NAME, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
	
	@SuppressLint("InflateParams")
	public static void showToast(Context context, String message, int type) {
		// Inflate toast view
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast, null);
		
		// Set the icon depending on type
		ImageView image = (ImageView) layout.findViewById(R.id.toast_icon);
		if (type == TYPE_SUCCESS) {
			image.setImageResource(R.drawable.alert_check);
		} else if (type == TYPE_ERROR) {
			image.setImageResource(R.drawable.alert_error);
		} else { // TYPE_INFO
			image.setImageResource(R.drawable.alert_info);
		}
	
		// Set custom message
		TextView text = (TextView) layout.findViewById(R.id.toast_msg);
		text.setText(message);
		
		// Show toast
		Toast toast = new Toast(context);
	    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setView(layout);
	    toast.show();
	}
}
