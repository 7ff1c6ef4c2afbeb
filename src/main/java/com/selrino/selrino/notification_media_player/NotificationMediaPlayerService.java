/*
 * Background service started by the notification's tap target. For each intent it reads the "DO"
 * extra and, when the value is "pause", pauses the shared AudioManager instance.
 */
package com.selrino.selrino.notification_media_player;

import android.app.IntentService;
import android.content.Intent;

import com.selrino.selrino.datasources.AudioManager;

public class NotificationMediaPlayerService extends IntentService {

    public NotificationMediaPlayerService() {
        super("NotificationMediaPlayerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String somethingToDo = intent.getStringExtra("DO");

       if (somethingToDo.equals("pause")) {
           AudioManager.getInstance().pause();
       }
    }

}
