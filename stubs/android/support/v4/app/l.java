// Stand-in for support-v4's NotificationCompat (obfuscated name l): builder d fills in a real
// android.app.Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class l {

	public static class d {
		final Context context;
		int icon;
		public CharSequence b;
		public PendingIntent d;
		public Notification w = new Notification();

		public d(Context context) {
			this.context = context;
			w.when = System.currentTimeMillis();
		}

		public d a(int icon) {
			this.icon = icon;
			return this;
		}

		public Notification a() {
			w.icon = icon;
			w.contentIntent = d;
			w.tickerText = b;
			w.extras.putCharSequence(Notification.EXTRA_TITLE, context.getApplicationInfo().loadLabel(context.getPackageManager()));
			w.extras.putCharSequence(Notification.EXTRA_TEXT, b);
			return w;
		}
	}
}
