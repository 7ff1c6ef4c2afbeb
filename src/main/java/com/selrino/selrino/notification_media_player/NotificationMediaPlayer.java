/*
 * Builds and posts a notification with a custom layout whose tap target sends a pause request to
 * NotificationMediaPlayerService. The constructor fills a RemoteViews with the optional title and
 * subtitle and wires the click. It then registers a silent low-importance channel on Android O and
 * later, and posts the notification under the fixed id 654. notificationCancel removes it with
 * that same id, so the two must stay equal.
 */
package com.selrino.selrino.notification_media_player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.selrino.selrino.R;

public class NotificationMediaPlayer {

    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews remoteView;
    private Context mContext;
    
    public NotificationMediaPlayer(Context context, String title, String subtitle){
        mContext = context;

        // The channel id here must match the one created below, because on Android O and later a
        // notification needs a registered channel to be shown.
        mBuilder = new NotificationCompat.Builder(mContext, "my_channel_id_01")
                .setContentTitle("Les sorties d'eLfy").setSmallIcon(R.mipmap.launcher_icon)
                .setOngoing(false);
        
        remoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_media_player);

        // A null title or subtitle leaves the layout's own text in place instead of clearing it.
        if(title != null){
            remoteView.setCharSequence(R.id.title, "setText", title);
        }
        
        if (subtitle != null){
            remoteView.setCharSequence(R.id.subtitle, "setText", subtitle);
        }
        
        // setListeners reads mContext, so it has to run after mContext is assigned.
        setListeners(remoteView);

        mBuilder.setContent(remoteView);

        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists keeps its earlier sound and importance
        // settings, so running this on every construction changes nothing after the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "My app no sound";
            NotificationChannel channel = new NotificationChannel("my_channel_id_01", name, NotificationManager.IMPORTANCE_LOW);
            String description = "no sound";
            channel.setDescription(description);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            mManager.createNotificationChannel(channel);
        }

        // A failure to post is only logged, so the constructor still completes.
        try{
            mManager.notify(654, mBuilder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * A tap on R.id.player starts the service with extra DO = "pause". Request code 0 and flags 0
     * make every instance match the same PendingIntent.
     */
    public void setListeners(RemoteViews view){
        Intent playPause = new Intent(mContext, NotificationMediaPlayerService.class);
        playPause.putExtra("DO", "pause");
        PendingIntent pPlayPause = PendingIntent.getService(mContext, 0 , playPause, 0);
        view.setOnClickPendingIntent(R.id.player, pPlayPause);
    }
    
    /**
     * Uses the same fixed id 654 as the constructor's notify call.
     */
    public void notificationCancel(){
        mManager.cancel(654);
    }
}
