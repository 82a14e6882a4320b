package android.support.v4.b;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Stand-in for the shortened name of android.support.v4.app.NotificationCompat.
 */
public final class al {
    /**
     * Short name of NotificationCompat.Builder.
     */
    public static class d_2 extends NotificationCompat.Builder {
        public d_2(Context context) {
            super(context);
        }

        /** setOngoing */
        public d_2 a(boolean ongoing) {
            setOngoing(ongoing);
            return this;
        }

        /** setContent */
        public d_2 a(RemoteViews views) {
            setContent(views);
            return this;
        }

        /** setTicker */
        public d_2 c(CharSequence tickerText) {
            setTicker(tickerText);
            return this;
        }

        /** setSmallIcon */
        public d_2 a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        /** build */
        public Notification a() {
            return build();
        }
    }
}
