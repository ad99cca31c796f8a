/*
 * Static pass-through helpers that forward to platform calls: building a NotificationChannel,
 * starting a foreground service from a b03player, and registering a BroadcastReceiver with an
 * explicit flags argument. Each method returns the platform result unchanged and keeps no state,
 * so API-level-specific calls can live in one place.
 */
package tw.org.miroria.audioclouddrm;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

public final class ApiModelHelper {

    /**
     * The channel is only built here; it has no effect until a caller registers it with the
     * NotificationManager.
     */
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance){
        return new NotificationChannel(channelId,
                channelName,importance);
    }

    public static ComponentName startForegroundService(b03player context, Intent intent) {
        return context.startForegroundService(intent);
    }

    /**
     * flags goes on to registerReceiver, such as RECEIVER_NOT_EXPORTED. There is one overload per
     * caller type.
     */
    public static Intent registerReceiver(b03player context, BroadcastReceiver receiver,IntentFilter filter,int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    /**
     * Same forwarding as the b03player overload; the return value is the first sticky Intent
     * matching the filter, or null when there is none.
     */
    public static Intent registerReceiver(b05PlayService context, BroadcastReceiver receiver,IntentFilter filter,int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(b07booknote context, BroadcastReceiver receiver,IntentFilter filter,int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(m02menu context, BroadcastReceiver receiver,IntentFilter filter,int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(m04menu context, BroadcastReceiver receiver,IntentFilter filter,int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

}
