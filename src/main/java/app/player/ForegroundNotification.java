/*
 * Base class for a service's foreground notification. The constructor makes sure a silent
 * notification channel exists on API 26 and later, and creates one reusable builder for it.
 * Subclasses fill that builder in updateNotification, which refresh triggers, and show it through
 * startForeground or postNotification. A removed flag, set by removeForeground, makes later
 * refresh calls do nothing until refresh(true) is used.
 */
package app.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.service.BaseService;

public abstract class ForegroundNotification {
    private NotificationManager notificationManager;
    protected BaseService service;
    private boolean removed = false;
    protected NotificationCompat.Builder notificationBuilder = null;

    /**
     * getChannelId and getChannelName are called here, before any subclass constructor body runs,
     * so overrides must not depend on subclass fields.
     */
    public ForegroundNotification(BaseService service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel();
        }
        this.notificationBuilder = new NotificationCompat.Builder(this.service, getChannelId());
    }

    private void createChannel() {
        // An existing channel with this id is reused as it is.
        if (this.notificationManager.getNotificationChannel(getChannelId()) == null) {
            // Silent, low-importance channel
            NotificationChannel notificationChannel = new NotificationChannel(getChannelId(), getChannelName(), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setSound(null, null);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * stopForeground(true) takes the service out of the foreground and removes its notification;
     * the cancel also clears a notification that was only posted through postNotification.
     */
    public void removeForeground() {
        this.removed = true;
        try {
            this.service.stopForeground(true);
            this.notificationManager.cancel(getNotificationId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startForeground() {
        try {
            this.service.startForeground(getNotificationId(), this.notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the notification showing, so postNotification can still update it.
     */
    public void stopForegroundKeepNotification() {
        try {
            this.service.stopForeground(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void updateNotification(Context context, NotificationCompat.Builder builder);

    /**
     * force restarts updates after removeForeground; without it, a removed notification stays
     * gone.
     */
    public void refresh(boolean force) {
        if (this.removed && !force) {
            return;
        }
        this.removed = false;
        updateNotification(this.service, this.notificationBuilder);
    }

    protected String getChannelId() {
        return "channel_1";
    }

    protected CharSequence getChannelName() {
        return "Music Player";
    }

    protected int getNotificationId() {
        return 1001;
    }

    protected void postNotification() {
        try {
            this.notificationManager.notify(getNotificationId(), this.notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
