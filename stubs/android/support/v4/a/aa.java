// Stand-in for the support library's obfuscated notification builder, which no registry serves. It
// keeps the values, as a service passes itself before it has a base context, until a() builds.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class aa {
	public static final class b {
		private final Context context;
		private final String channelId;
		private CharSequence text;
		private int icon;
		private PendingIntent intent;

		public b(Context context, String channelId) {
			this.context = context;
			this.channelId = channelId;
		}

		public final b a(CharSequence text) {
			this.text = text;
			return this;
		}

		public final b a(int icon) {
			this.icon = icon;
			return this;
		}

		public final b a(PendingIntent intent) {
			this.intent = intent;
			return this;
		}

		public final Notification a() {
			return new Notification.Builder(this.context, this.channelId).setContentText(this.text)
					.setSmallIcon(this.icon).setContentIntent(this.intent).build();
		}
	}
}
