/*
 * Bound service that starts and ends a SleepSession supplied by the caller while showing a
 * notification. start posts the notification before starting the session, finish cancels it before
 * finishing the session, and abort only aborts the session. Clients reach these methods through
 * the CollectBinder returned from onBind.
 */
package com.talrozo.lunar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.CollectvoiceActivity;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSession;

public class VoiceService extends Service {
    private CollectBinder collectBinder = new CollectBinder();
    private NotificationManager nManager;

    @Override
    public IBinder onBind(Intent intent) {
        return collectBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    private void startNotification(){
        nManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, CollectvoiceActivity.class);
        // Tapping the notification opens CollectvoiceActivity.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        Notification notification = builder .setSmallIcon(R.drawable.ic_launcher).setContentTitle("想睡启动声音检测").setContentText("点击查看详细内容").setContentIntent(pIntent).build();
        // FLAG_NO_CLEAR keeps the user from swiping the notification away, so only finish removes
        // it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Id 0 must match the cancel call in finish.
        nManager.notify(0,notification);
    }

    public void start(SleepSession sleepSession){
        startNotification();
        sleepSession.start();
    }

    public boolean finish(SleepSession sleepSession){
        // nManager is set only by start, so calling finish without start skips the cancel.
        if (nManager != null) {
            nManager.cancel(0);
        }
        return sleepSession.finish();
    }

    public boolean abort(SleepSession sleepSession){
        // This does not touch the notification.
        return sleepSession.abort();
    }

    public class CollectBinder extends Binder {
        public VoiceService getService(){
            return VoiceService.this;
        }
    }
}
