/*
 * Bound service that runs a sleep-sound monitoring session through an SDK and records the
 * processed audio as a WAV file in the external cache directory. onCreate builds the credentials
 * and initialises the SDK manager once, wiring in an OnAudioProcessListener. A client binds, calls
 * startCheck with a day of the month to create and start a session, and then calls stopCheck or
 * abort to end it. The listener writes a WAV header on prepare, appends each frame, and on stop
 * backfills the sizes and renames that day's _tmp_ file to _catch_. The day number is shared
 * through the static mDayofmonth, which names both files.
 */
package com.talrozo.lunar.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talrozo.lunar.activity.CollectvoiceActivity;
import com.talrozo.lunar.application.MyApplication;
import com.talrozo.lunar.utils.DeviceUtil;
import com.talrozo.lunar.utils.LogClass;
import com.norriro.smart.sdk.android.BasicCredentials;
import com.norriro.smart.sdk.android.soundsleep.v1.AudioProcessListener;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSession;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSessionConfiguration;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSessionManager;
import com.norriro.smart.sdk.android.soundsleep.v1.examples.BasicCredentialsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CollectVoiceService extends Service {
    private String AccessKeyID = "YOUR_ACCESS_KEY_ID";
    private String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    private String DeviceSerial;
    /**
     * The endpoint comes from the system property when it is set; otherwise the built-in default
     * is used.
     */
    private String ServiceUri = System.getProperty("norriro.sdk.endpoint", "http://api.smart.norriro.com");
    private String ProductId = "YOUR_PRODUCT_ID";
    /**
     * This is read once, from the activity's static field, when the service object is created.
     */
    private String EndUserId = CollectvoiceActivity.EndUserId;

    SleepSession session;

    /**
     * Static: the manager keeps the listener of the first instance, which names the file by the day
     * that startCheck of the current instance gives.
     */
    private static int mDayofmonth;

    private CollectBinder collBinder = new CollectBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // The device serial comes from the IMEI and is used in every session configuration.
        DeviceSerial = DeviceUtil.getImei(this);
        BasicCredentials credentials = new BasicCredentials(AccessKeyID, AccessKeySecret);
        SleepSessionManager.Context context = new SleepSessionManager.Context.Builder().setEndpoint(URI.create(ServiceUri))
                .setApplicationContext(getApplicationContext())
                .setAnalyticsCredentialsProvider(new BasicCredentialsProvider(credentials))
                .setAudioProcessListener(new OnAudioProcessListener(getExternalCacheDir().getAbsoluteFile().toString()))
                .setFeedsCredentialsProvider(new BasicCredentialsProvider(credentials))
                .build();
        // The manager is initialised only once per process, so a later service instance leaves the
        // first listener in place.
        if (SleepSessionManager.isInitialized() == false) {
            SleepSessionManager.initialized(context);
        }
    }

    class OnAudioProcessListener implements AudioProcessListener {
        /**
         * This counts the audio bytes written since the header and feeds the two size fields that
         * are filled in on stop.
         */
        private int payloadSize;

        private RandomAccessFile randomAccessWriter;

        private String wavPath;

        private String TAG = getClass().getName();

        /**
         * The lock guards frame writes and the final backfill, so onAudioStop cannot seek or close
         * the file in the middle of a write.
         */
        private final Object lock = new Object();

        public OnAudioProcessListener(String wavPath) {
            this.wavPath = wavPath;
        }

        @Override
        public void onAudioPrepare(short aChannels, short aBitsPerSample, int aSampleRate) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH-mm-ss");
            formatter.format(new Date());
            try {
                // The file name uses the day set by the latest startCheck; for example, day 7
                // gives 7_tmp_.wav.
                randomAccessWriter = new RandomAccessFile(wavPath + "/" + mDayofmonth + "_tmp_.wav", "rw");
                LogClass.e("保存文件为:" + wavPath + "/" + mDayofmonth + "_tmp_.wav");
            } catch (FileNotFoundException e) {
                randomAccessWriter = null;
                Log.i(TAG, "RandomAccessWriter初始化失败。" + e.getMessage());
            }
            if (randomAccessWriter != null) {
                try {
                    // Any earlier recording for the same day is truncated before the 44-byte
                    // header is written.
                    randomAccessWriter.setLength(0L);
                    randomAccessWriter.writeBytes("RIFF");
                    // This writes a placeholder for the RIFF size at offset 4, which onAudioStop
                    // fills in.
                    randomAccessWriter.writeInt(0);
                    randomAccessWriter.writeBytes("WAVE");
                    randomAccessWriter.writeBytes("fmt ");
                    // RandomAccessFile writes big-endian, so each value is byte-reversed to
                    // produce WAV's little-endian fields.
                    randomAccessWriter.writeInt(Integer.reverseBytes(16));
                    randomAccessWriter.writeShort(Short.reverseBytes((short) 1));
                    randomAccessWriter.writeShort(Short.reverseBytes(aChannels));
                    randomAccessWriter.writeInt(Integer.reverseBytes(aSampleRate));
                    // This is the byte rate. For 16000 Hz, 16 bits and 1 channel it is 16000 * 16
                    // * 1 / 8 = 32000, and the block align on the next line is 1 * 16 / 8 = 2.
                    randomAccessWriter.writeInt(Integer.reverseBytes(aSampleRate * aBitsPerSample * aChannels / 8));
                    randomAccessWriter.writeShort(Short.reverseBytes((short) (aChannels * aBitsPerSample / 8)));
                    randomAccessWriter.writeShort(Short.reverseBytes(aBitsPerSample));
                    randomAccessWriter.writeBytes("data");
                    // This writes a placeholder for the data size at offset 40, which is filled in
                    // on stop.
                    randomAccessWriter.writeInt(0);
                } catch (IOException e) {
                    Log.i(TAG, "RandomAccessWriter写文件头失败" + e.getMessage());
                }
            }
        }

        @Override
        public void onAudioFrameReached(byte[] audioByte) {
            // Frames are dropped if the file could not be opened.
            if (null != randomAccessWriter) {
                synchronized (lock) {
                    try {
                        randomAccessWriter.write(audioByte);
                    } catch (IOException e) {
                        Log.i(TAG, "RandomAccessWriter写二进制数据异常" + e.getMessage());
                    }
                    payloadSize += audioByte.length;
                }
            }
        }

        @Override
        public void onAudioStop() {
            if (null != randomAccessWriter) {
                synchronized (lock) {
                    try {
                        randomAccessWriter.seek(4);
                        // The RIFF size is the 36 header bytes after offset 8 plus the audio data;
                        // for example, 32000 data bytes gives 32036.
                        randomAccessWriter.writeInt(Integer.reverseBytes(36 + payloadSize));
                        randomAccessWriter.seek(40);
                        randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));
                        randomAccessWriter.close();
                    } catch (IOException e) {
                        Log.i(TAG, "RandomAccessWriter回填wav文件头失败" + e.getMessage());
                    }
                }
            }
            // The counter is reset so the next recording counts from zero.
            payloadSize = 0;
            File oldFile = new File(getExternalCacheDir().getAbsolutePath() + "/" + mDayofmonth + "_tmp_.wav");
            File newFile = new File(getExternalCacheDir().getAbsolutePath() + "/" + mDayofmonth + "_catch_.wav");
            // Any earlier _catch_ file for that day is replaced, and the rename happens even if
            // the header backfill failed.
            if (newFile.exists()) {
                newFile.delete();
            }
            if (oldFile.exists()) {
                oldFile.renameTo(newFile);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return collBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }




    public boolean startCheck(int dayofmonth) {
        mDayofmonth = dayofmonth;
        // Any exception while configuring or starting the session leaves this false.
        boolean isStart = false;
        try {
            SleepSessionConfiguration configuration;
            configuration = new SleepSessionConfiguration().setDeviceSerial(DeviceSerial)
                    .setEnduserId(EndUserId)
                    .setProductId(ProductId)
                    .setUsingMobileConnection(false)
                    .setIsDebugEnabled(MyApplication.Debug)
                    .setRetryExpireTime(0);
            // The session is kept in a field for stopCheck and abort.
            session = SleepSessionManager.getInstance().createSession(configuration);
            session.start();
            // Success means the session reached MONITORING right after start.
            if (session.getStatus() != SleepSession.Status.MONITORING) {
                isStart = false;
            } else {
                isStart = true;
            }
        } catch (Exception e) {
        }
        return isStart;
    }

    public boolean stopCheck() {
        boolean isFinish = false;
        try {
            // If startCheck never created a session, the resulting exception is caught and false
            // is returned.
            isFinish = session.finish();
        } catch (Exception e) {
        }
        return isFinish;
    }

    public boolean abort() {
        // Unlike stopCheck, this lets exceptions propagate, including the case where no session
        // exists yet.
        return session.abort();
    }


    public class CollectBinder extends Binder{
        /**
         * This lets a client bound in the same process call startCheck and stopCheck directly.
         */
        public  CollectVoiceService getService(){
            return CollectVoiceService.this;
        }
    }


}
