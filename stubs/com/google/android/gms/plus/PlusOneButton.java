// Stand-in for the Google +1 button: a plain "+1" button that, once given a url and listener,
// hands the listener an ACTION_VIEW intent for the url when clicked.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {

	String url;
	b listener;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	public void a(String url, b listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		if (listener != null) {
			listener.a(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		return super.performClick();
	}

	public interface b {
		void a(Intent intent);
	}
}
