// Stand-in for the support library's obfuscated notification manager, which no registry serves.
package android.support.v4.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class ai {
	private final NotificationManager manager;

	private ai(Context context) {
		this.manager = context.getSystemService(NotificationManager.class);
	}

	public static final ai a(Context context) {
		return new ai(context);
	}

	public final void a(int id, Notification notification) {
		this.manager.notify(id, notification);
	}

	public final void a(int id) {
		this.manager.cancel(id);
	}
}
