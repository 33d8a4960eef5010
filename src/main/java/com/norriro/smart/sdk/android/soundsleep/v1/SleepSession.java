/*
 * Runs one sleep-monitoring session: an audio driver turns recorded sound into frames that a
 * listener writes to a buffer built from SQliteBufferHelper for the session id, while a background
 * upload thread reads batches from that buffer and sends them through a frame uploader. Each state
 * change is mirrored into a SessionEntity saved in the SessionStore, which lets
 * loadSessionsFromStore rebuild sessions later. Calls go start, then finish or abort; finish moves
 * to FINISHING, the upload thread drains the buffer, optionally requests an analytics query over
 * the start-to-end window, and sets FINISHED. The instance lock guards status changes made by the
 * caller, driver callbacks and the upload thread.
 */
package com.norriro.smart.sdk.android.soundsleep.v1;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.Log;

import com.norriro.smart.sdk.android.ClientException;
import com.norriro.smart.sdk.android.ServiceException;
import com.norriro.smart.sdk.android.YDSmartService;
import com.norriro.smart.sdk.android.analytics.CreateAnalyticsQueryParameters;
import com.norriro.smart.sdk.android.analytics.CreateAnalyticsQueryResponse;
import com.norriro.smart.sdk.android.analytics.EnduserAnalyticsManager;
import com.norriro.smart.sdk.android.internal.utils.Precondition;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.AudioProcessDriver;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.FrameDataUploader;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.RealtimeProcessor;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SessionEntity;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SessionStore;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SoundSleepFrame;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SoundSleepFrameItem;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.YDSmartFrameDataUploader;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer.SQliteBufferHelper;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer.SoundSleepFrameBuffer;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer.SoundSleepFrameBufferFactory;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer.SoundSleepFrameBufferFactoryImpl;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 智能醒睡会话
 * 会话通过SleepSessionManager创建
 */
public class SleepSession {

    private static final String TAG = SleepSession.class.getName();
    /**
     * Serializes restoring sessions from the store across all calls of loadSessionsFromStore.
     */
    private static final Object staticLock = new Object();
    /**
     * Used only when neither the configuration nor the manager context supplies an endpoint.
     */
    private static final URI DEFAULT_END_POINT = URI.create("http://api.sleepservice.example");
    /**
     * Analytics model requested by the query issued once all buffered frames are uploaded.
     */
    private static final String ANALYTICS_MODEL_NAME = "SoundSleepShortTermAnalyticsV1";

    /**
     * Query parameter keys carrying the session start and end time in epoch milliseconds.
     */
    private static final String WINDOW_START = "windowStart";
    private static final String WINDOW_END = "windowEnd";


    private String id;

    private String productId;

    private String deviceSerial;

    private String enduserId;

    private CredentialsProvider feedsCredentialsProvider;

    private CredentialsProvider analyticsCredentialsProvider;

    private URI serviceEndPoint;

    /**
     * Persisted lifecycle state; PAUSED is never assigned here, getStatus reports it from isPaused
     * instead.
     */
    private Status status;

    /**
     * Set only for sessions restored in FINISHING state; no upload thread runs for them until
     * resume clears it.
     */
    private boolean isPaused;

    private boolean isDebugEnabled;

    private SoundSleepFrameBuffer buffer;

    private SessionStore sessionStore;

    private EnduserAnalyticsManager enduserAnalyticsManager;

    /**
     * Replaced by the upload thread after a signature mismatch, so it may differ from the instance
     * built in the constructor.
     */
    private FrameDataUploader uploader;

    /**
     * Persistent mirror of this session; each state change updates it and saves it again to
     * sessionStore.
     */
    private SessionEntity entity;

    private Date startTime;

    private Date endTime;

    private boolean usingMobileConnection;

    /**
     * Reused analytics request; the window parameters are added just before the query is sent.
     */
    private CreateAnalyticsQueryParameters parameters;

    private AudioProcessDriver audioProcessDriver;

    /**
     * Guards status transitions made from public calls, driver exception callbacks and the upload
     * thread.
     */
    private final Object lock = new Object();

    /**
     * Stays null until the driver or upload thread reports an exception.
     */
    private FailedInfo failedInfo;

    private Context context;

    private boolean isCreateAnalytics;

    private AudioProcessListener audioProcessListener;

    /**
     * Upload deadline in milliseconds counted from when the upload thread started; zero or
     * negative disables it.
     */
    private long retryExpireTime;

    private UploadThread uploadThread;

    /**
     * Result of the analytics query, null until the upload finishes with isCreateAnalytics set.
     */
    private CreateAnalyticsQueryResponse queryResponse;

    public enum Status {
        NEW,
        MONITORING,
        FINISHING,
        PAUSED,
        FINISHED,
        ABORTED,
        FAILED
    }

    /**
     * Builds a fresh session from a configuration, preferring the configuration's endpoint and
     * credential providers over the manager context's, and persists it in NEW state. Credentials
     * are read once here, so the analytics manager and uploader keep what the providers returned
     * at construction.
     */
    SleepSession(SleepSessionManager.Context context, SleepSessionConfiguration config, SessionStore sessionStore) {
        Precondition.assertParamNotNull(config.isUsingMobileConnection(), "usingMobileConnection");
        Precondition.assertStringNotNullOrEmpty(config.getProductId(), "productId");
        Precondition.assertStringNotNullOrEmpty(config.getDeviceSerial(), "deviceSerial");
        Precondition.assertStringNotNullOrEmpty(config.getEnduserId(), "enduserId");
        this.context = context.getApplicationContext();
        this.feedsCredentialsProvider = config.getFeedsCredentialsProvider() != null ? config.getFeedsCredentialsProvider() : context.getFeedsCredentialsProvider();
        this.analyticsCredentialsProvider = config.getAnalyticsCredentialsProvider() != null ? config.getAnalyticsCredentialsProvider() : context.getAnalyticsCredentialsProvider();
        // Endpoint precedence: configuration, then context, then DEFAULT_END_POINT.
        this.serviceEndPoint = config.getEndpoint() != null ? config.getEndpoint() : context.getEndpoint() != null ? context.getEndpoint() : DEFAULT_END_POINT;
        this.audioProcessListener = context.getAudioProcessListener();
        this.productId = config.getProductId();
        this.deviceSerial = config.getDeviceSerial();
        this.enduserId = config.getEnduserId();
        this.usingMobileConnection = config.isUsingMobileConnection();
        this.isDebugEnabled = config.isDebugEnabled();
        // An unset flag means analytics is requested.
        this.isCreateAnalytics = config.isSetIsCreateAnalytics() ? config.isCreateAnalytics() : true;
        this.retryExpireTime = config.getRetryExpireTime();
        this.sessionStore = sessionStore;
        // Random id that also keys the frame buffer and the stored entity.
        this.id = UUID.randomUUID().toString();
        this.enduserAnalyticsManager = new YDSmartService(serviceEndPoint, analyticsCredentialsProvider.getCredentials()).getEnduserAnalyticManager(enduserId);
        SoundSleepFrameBufferFactory frameBufferFactory = new SoundSleepFrameBufferFactoryImpl(SQliteBufferHelper.getInstance(this.context));
        this.buffer = frameBufferFactory.createBuffer(this.id);
        this.parameters = new CreateAnalyticsQueryParameters().setAnalytics(ANALYTICS_MODEL_NAME);
        this.uploader = new YDSmartFrameDataUploader(serviceEndPoint, feedsCredentialsProvider.getCredentials(), productId, deviceSerial, enduserId);
        // Frames produced by the driver go to DefaultProcessListener, which writes them to this
        // session's buffer; the outside listener receives the audio lifecycle callbacks.
        this.audioProcessDriver = new AudioProcessDriver(new RealtimeProcessor(), new DefaultProcessListener(buffer), audioProcessListener);
        this.status = Status.NEW;
        entity = new SessionEntity()
                .setId(id)
                .setIsDebugEnabled(isDebugEnabled)
                .setProductId(productId)
                .setStatus(status)
                .setRetryExpireTime(retryExpireTime)
                .setEnduserId(enduserId)
                .setDeviceSerial(deviceSerial)
                .setUsingMobileConnection(usingMobileConnection)
                .setIsCreateAnalytics(isCreateAnalytics);
        // Saving now means a session that never starts can still be found by
        // loadSessionsFromStore.
        this.sessionStore.save(this.entity);
        Log.i(TAG, "SleepSession initialize successfully.Save SessionEntity in SessionStore");
    }

    /**
     * Rebuilds a session from a stored entity; the entity supplies ids, flags, status and times,
     * while endpoint and credential providers come only from the manager context. Nothing is saved
     * back here.
     */
    private SleepSession(SleepSessionManager.Context context, SessionEntity entity, SessionStore sessionStore) {
        Precondition.assertParamNotNull(entity.isUsingMobileConnection(), "usingMobileConnection");
        Precondition.assertStringNotNullOrEmpty(entity.getProductId(), "productId");
        Precondition.assertStringNotNullOrEmpty(entity.getDeviceSerial(), "deviceSerial");
        Precondition.assertStringNotNullOrEmpty(entity.getEnduserId(), "enduserId");
        this.context = context.getApplicationContext();
        this.analyticsCredentialsProvider = context.getAnalyticsCredentialsProvider();
        this.feedsCredentialsProvider = context.getFeedsCredentialsProvider();
        this.serviceEndPoint = context.getEndpoint() != null ? context.getEndpoint() : DEFAULT_END_POINT;
        this.audioProcessListener = context.getAudioProcessListener();
        this.entity = entity;
        this.id = entity.getId();
        this.productId = entity.getProductId();
        this.deviceSerial = entity.getDeviceSerial();
        this.enduserId = entity.getEnduserId();
        this.status = entity.getStatus();
        this.isDebugEnabled = entity.isDebugEnabled();
        this.usingMobileConnection = entity.isUsingMobileConnection();
        // Restored times let a FINISHING session still build its analytics window after resume.
        this.startTime = entity.getStartTime();
        this.endTime = entity.getEndTime();
        this.isCreateAnalytics = entity.isCreateAnalytics();
        this.retryExpireTime = entity.getRetryExpireTime();
        this.sessionStore = sessionStore;
        this.enduserAnalyticsManager = new YDSmartService(serviceEndPoint, analyticsCredentialsProvider.getCredentials()).getEnduserAnalyticManager(enduserId);
        SoundSleepFrameBufferFactory frameBufferFactory = new SoundSleepFrameBufferFactoryImpl(SQliteBufferHelper.getInstance(this.context));
        // The buffer is created under the stored id, the same id used when the session was first
        // created.
        this.buffer = frameBufferFactory.createBuffer(this.id);
        this.parameters = new CreateAnalyticsQueryParameters().setAnalytics(ANALYTICS_MODEL_NAME);
        this.uploader = new YDSmartFrameDataUploader(serviceEndPoint, feedsCredentialsProvider.getCredentials(), productId, deviceSerial, enduserId);
        this.audioProcessDriver = new AudioProcessDriver(new RealtimeProcessor(), new DefaultProcessListener(buffer), audioProcessListener);
        Log.i(TAG, "SleepSession initialize successfully from SessionEntity");
    }

    /**
     * Rebuilds every stored session in the order findAll returns them. A FINISHING session comes
     * back paused and needs resume to upload its remaining frames; a MONITORING session is marked
     * FAILED in memory only, since its entity is not saved again here.
     */
    static List<SleepSession> loadSessionsFromStore(SleepSessionManager.Context context, SessionStore sessionStore) {
        synchronized (staticLock) {
            List<SessionEntity> entities = sessionStore.findAll();
            List<SleepSession> sessions = new ArrayList<SleepSession>(entities.size());
            for (SessionEntity entity : entities) {
                SleepSession session = new SleepSession(context, entity, sessionStore);
                if (entity.getStatus() == Status.FINISHING) {
                    Log.d(TAG, "Set isPaused true when session status is FINISHING where sessionId=" + session.getId());
                    session.isPaused = true;
                }
                if (entity.getStatus() == Status.MONITORING) {
                    Log.d(TAG, "Set status FAILED when session status is MONITORING where sessionId=" + session.getId());
                    session.status = Status.FAILED;
                }
                sessions.add(session);
            }
            return sessions;
        }
    }

    /**
     * Package-level factory; the new session is NEW and must be started with start.
     */
    static SleepSession create(SleepSessionManager.Context context, SleepSessionConfiguration config, SessionStore sessionStore) {
        return new SleepSession(context, config, sessionStore);
    }

    /**
     * 获取会话Id
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * 获取产品的Id
     * @return
     */
    public String getProductId() {
        return productId;
    }

    /**
     * 获取设备编号
     * @return
     */
    public String getDeviceSerial() {
        return deviceSerial;
    }

    /**
     * 获取睡眠者Id
     * @return
     */
    public String getEnduserId() {
        return enduserId;
    }

    /**
     * 获取feed相关的凭证授权
     * @return
     */
    public CredentialsProvider getFeedsCredentialsProvider() {
        return feedsCredentialsProvider;
    }

    /**
     * 获取分析相关的凭证授权
     * @return
     */
    public CredentialsProvider getAnalyticsCredentialsProvider() {
        return analyticsCredentialsProvider;
    }

    /**
     * 获取会话状态
     * 如果处于暂停中，返回{@link Status}.PAUSED,否则返回实际状态
     * @return
     */
    public Status getStatus() {
        // Paused takes precedence, so a restored FINISHING session reads PAUSED until resume.
        synchronized (lock) {
            return isPaused ? Status.PAUSED : status;
        }
    }

    /**
     * 获取是否处于暂停中
     * @return
     */
    public boolean isPaused() {
        return isPaused;
    }

    /**
     * 获取是否创建智能分析
     * @return
     */
    public boolean isCreateAnalytics() {
        return isCreateAnalytics;
    }

    /**
     * 获取会话开始时间
     * @return
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * 获取会话结束时间
     * @return
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * 当状态为{@link Status}.FAILED时返回，返回失败的原因
     * @return {@link FailedInfo}
     */
    public FailedInfo getFailedInfo() {
        return failedInfo;
    }

    public CreateAnalyticsQueryResponse getQueryResponse() {
        return queryResponse;
    }

    /**
     * 开始会话
     */
    public void start() {
        Log.i(TAG, "session begin to start.");
        synchronized (lock) {
            // Only a NEW session with a READY driver may start; a second call throws because
            // status is then MONITORING.
            if (status != Status.NEW) {
                Log.e(TAG, "cannot start session while not in NEW Status.");
                throw new IllegalStateException("Cannot start session when status is: " + status + ".");
            }
            Log.d(TAG, "start session in NEW Status.");
            if (audioProcessDriver.getStatus() != AudioProcessDriver.Status.READY) {
                Log.e(TAG, "session starting failed caused by audioRecordDriver not in Ready Status.");
                throw new IllegalStateException("session starting failed caused by audioRecordDriver not in Ready Status.");
            }
            Log.d(TAG, "start audioProcessDriver while audioProcessDriver is ready.");
            // The driver starts before the status change, so if it throws the session stays NEW.
            this.audioProcessDriver.start();

            status = Status.MONITORING;
            // The upload thread loops only while status is MONITORING or FINISHING, so status must
            // be set before it starts.
            uploadThread = new UploadThread();
            uploadThread.setName("uploadThread");
            uploadThread.start();

            // finish measures the one-hour minimum from this time, and it becomes the analytics
            // window start.
            startTime = new Date(System.currentTimeMillis());
            sessionStore.save(entity.setStatus(Status.MONITORING)
                    .setStartTime(startTime));
            Log.i(TAG, "session start successfully and update status in sessionStore.");

        }
    }

    /**
     * 结束会话
     * @return
     */
    public boolean finish() {
        Log.i(TAG, "session begin to finish.");
        synchronized (lock) {
            // Returns false rather than throwing when not MONITORING, for example on a second
            // finish call or after abort.
            if (status != Status.MONITORING) {
                Log.d(TAG, "Cannot finish session while not in monitoring status.");
                return false;
            }
            // The limit is one hour.
            // When this throws, the driver is still recording and status stays MONITORING.
            if (!isDebugEnabled && System.currentTimeMillis() - startTime.getTime() < DateUtils.HOUR_IN_MILLIS) {
                // For example, finishing 40 minutes after start gives 2,400,000 ms, under
                // HOUR_IN_MILLIS of 3,600,000, so this throws; debug sessions skip the check.
                Log.e(TAG, "Sleep time range cannot be less than 1 hour.");
                throw new IllegalStateException("Sleep time range cannot be less than 1 hour.");
            }
            // Recording stops but the upload thread keeps running; in FINISHING it drains what
            // remains in the buffer.
            audioProcessDriver.stop();
            // endTime becomes the end of the analytics window.
            endTime = new Date(System.currentTimeMillis());
            status = Status.FINISHING;
            sessionStore.save(entity.setStatus(Status.FINISHING)
                    .setEndTime(endTime));
            Log.i(TAG, "session turn to finishing successfully and update status in sessionStore.");

            return true;
        }
    }

    /**
     * 取消会话
     * @return
     */
    public boolean abort() {
        Log.i(TAG, "session start to abort.");
        synchronized (lock) {
            // Returns false from NEW, FINISHED, FAILED or ABORTED.
            if (status != Status.MONITORING && status != Status.FINISHING) {
                Log.d(TAG, "cannot change status to abort while not in monitoring or finishing status.");
                return false;
            }
            // In FINISHING the driver was already stopped by finish.
            if (status == Status.MONITORING) {
                Log.d(TAG, "stop audioProcessDriver while in monitoring status.");
                audioProcessDriver.stop();
            }
            // ABORTED ends the upload thread's outer loop and its retry loop, and the thread skips
            // its FINISHED write for this status.
            status = Status.ABORTED;
            sessionStore.save(entity.setStatus(Status.ABORTED));
            // Buffer and uploader are closed while holding the lock, the same lock the upload
            // thread takes before its own final close.
            buffer.close();
            uploader.close();
            Log.i(TAG, "session abort successfully and update status in sessionStore");
        }
        return true;
    }

    /**
     * 恢复会话
     */
    public void resume() {
        synchronized (lock) {
            // Only restored FINISHING sessions are paused in this class, so a session that was
            // never restored throws here.
            if (!isPaused) {
                throw new IllegalStateException("Cannot resume sleepSession when status is not PAUSED");
            }
            isPaused = false;
            if (status == Status.FINISHING) {
                // No driver ran in this process for a restored session, so the buffer is ended
                // here before a new thread drains it; that thread is kept only in a local
                // variable.
                buffer.end();
                UploadThread uploadThread = new UploadThread();
                uploadThread.setName("uploadThread");
                uploadThread.start();
            }
        }
    }

    /**
     * Removes the stored entity and releases buffer and uploader; the driver is stopped only while
     * recording, so calling this after finish or abort does not stop it twice.
     */
    void destroy() {
        sessionStore.remove(id);
        buffer.close();
        uploader.close();
        if (audioProcessDriver.getStatus() == AudioProcessDriver.Status.RECORDING) {
            audioProcessDriver.stop();
        }
    }

    @Override
    public String toString() {
        return "SleepSession{" +
                "status=" + status +
                ", isPaused=" + isPaused +
                ", id=" + id +
                ", usingMobileConnection=" + usingMobileConnection +
                ", productId=" + productId +
                ", deviceSerial=" + deviceSerial +
                ", enduserId=" + enduserId +
                ", serviceEndPoint=" + serviceEndPoint +
                "}";
    }

    /**
     * 处理状态监听
     */
    private class DefaultProcessListener implements AudioProcessDriver.ProcessListener {

        private SoundSleepFrameBuffer buffer;

        public DefaultProcessListener(SoundSleepFrameBuffer buffer) {
            this.buffer = buffer;
        }

        /**
         * Writes each generated frame to the buffer the upload thread reads from.
         */
        public void onFrameGenerated(Iterable<SoundSleepFrame> frames) {
            for (SoundSleepFrame frame : frames) {
                buffer.write(frame);
            }
        }

        /**
         * Marks the buffer ended; the upload thread treats a read of -1 as the end of the session.
         */
        public void onProcessingEnd() {
            buffer.end();
        }

        /**
         * A driver failure sets FAILED with the exception as FailedInfo and saves that status,
         * then destroy removes the entity and releases resources; the upload thread leaves its
         * loop on the FAILED status.
         */
        public void onException(Exception exception) {
            synchronized (lock) {
                failedInfo = new FailedInfo(exception.getMessage(), exception);
                status = Status.FAILED;
                sessionStore.save(entity.setStatus(Status.FAILED));
                SleepSession.this.destroy();
            }
        }
    }

    /**
     * 上传线程
     */
    private class UploadThread extends Thread {
        //每次读取包的数目
        private int eachReadNum = 80;

        /**
         * Last connectivity answer, reused for up to 5000 ms between real checks.
         */
        private volatile boolean isConnected;

        /**
         * Zero means the first check always queries ConnectivityManager.
         */
        private long lastCheckNetWorkTime = 0;


        /**
         * Loops while the session is MONITORING or FINISHING: waits for a network, reads up to 80
         * items, uploads them with retries, and at end of data runs the analytics query and sets
         * FINISHED. Any exception escaping the loop, including the timeout, a rethrown service or
         * client error, or an interrupt during a retry sleep, marks the session FAILED and
         * destroys it.
         */
        public void run() {

            Log.i(TAG, "uploadThread begin to start.");
            try {
                // Start of the retryExpireTime deadline; it is not reset between batches, so with
                // retryExpireTime 600000 a batch tried 11 minutes after the thread started throws.
                long beginTime = System.currentTimeMillis();
                SoundSleepFrameItem[] frameItems = new SoundSleepFrameItem[eachReadNum];
                // Status is read here without the lock; ABORTED, FAILED or FINISHED end the loop.
                while ((status == Status.MONITORING || status == Status.FINISHING)) {
                    Log.d(TAG, "status is " + status.toString());
                    boolean isNetConnected = isNetworkConnected(context, usingMobileConnection);
                    //网络断开，暂停上传，等待上传
                    if (!isNetConnected) {

                        try {
                            // Without a usable network nothing is read, so buffered frames wait;
                            // with the 5000 ms cache a reconnect may take several seconds to be
                            // noticed.
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {

                        }
                        continue;
                    }
                    Log.d(TAG, "net work connected");
                    // The array is reused; only the first count entries belong to this batch.
                    int count = buffer.read(frameItems);
                    // count == -1，为会话结束，更新状态为FINISHED
                    if (count == -1) {
                        // The analytics request runs outside the lock; if it throws, the outer
                        // catch marks the session FAILED instead of FINISHED.
                        if (isCreateAnalytics) {
                            parameters.addParameters(WINDOW_START, startTime.getTime())
                                    .addParameters(WINDOW_END, endTime.getTime());
                            queryResponse = enduserAnalyticsManager.createAnalyticsQuery(parameters);
                        }
                        synchronized (lock) {
                            // An abort during the query keeps ABORTED; either way the buffer and
                            // uploader are closed and the changed status ends the loop.
                            if (status != Status.ABORTED) {
                                status = Status.FINISHED;
                                sessionStore.save(entity.setStatus(Status.FINISHED));
                                Log.i(TAG, "数据上传完毕，更新状态为finished");
                            }
                            buffer.close();
                            uploader.close();
                        }
                    }
                    if (count > 0) {
                        // Allows up to three uploader rebuilds for signature mismatches per batch;
                        // the fourth mismatch is rethrown.
                        int resetCount = 3;
                        do {
                            //会话超时 抛出异常
                            if (retryExpireTime > 0 && System.currentTimeMillis() - beginTime > retryExpireTime) {
                                throw new IllegalStateException("Sleepsession time out.");
                            }
                            //捕获异常

                            try {
                                Log.d(TAG, "开始上传数据");
                                uploader.upload(frameItems, count);
                                Log.d(TAG, "已上传数据 count＝" + count);
                                // Success leaves the retry loop; every other path below either
                                // rethrows or retries the same batch.
                                break;

                            } catch (ServiceException e) {
                                Log.e(TAG, "上传数据失败，原因：" + e.getMessage());
                                // Waits one second before any retry; an interrupt here escapes to
                                // the outer catch.
                                Thread.sleep(1000);
                                // A signature mismatch rebuilds the uploader with fresh
                                // credentials; other 4xx statuses are rethrown, and any remaining
                                // status, such as 503, retries the same batch.
                                if (e.getCode().equals("SignatureDoesNotMatch")) {
                                    if (resetCount > 0) {
                                        Log.d(TAG, "上传数据失败，重新生成Credentials");
                                        // Fetches credentials again from the provider and replaces
                                        // the uploader used by later batches too.
                                        uploader = new YDSmartFrameDataUploader(serviceEndPoint, feedsCredentialsProvider.getCredentials(), productId, deviceSerial, enduserId);
                                        resetCount--;
                                    } else {
                                        throw e;
                                    }
                                } else if (e.getStatus() >= 400 && e.getStatus() < 500) {
                                    //参数错误或权限错误，直接抛出异常
                                    throw e;
                                }
                            } catch (ClientException e) {
                                Log.e(TAG, "上传数据失败，原因：" + e.getMessage());
                                // Only connection refusal and timeouts are retried; any other
                                // client failure is rethrown.
                                if (e.getCause() instanceof HttpHostConnectException || e.getCause() instanceof SocketTimeoutException || e.getCause() instanceof ConnectTimeoutException) {
                                    Thread.sleep(1000);
                                } else {
                                    throw e;
                                }
                            }
                        } while (status != Status.ABORTED);
                    }
                    if (count == 0) {
                        try {
                            // Empty buffer while still recording: wait half a second before
                            // polling again.
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                // Records the failure under the lock so it cannot interleave with abort or finish.
                synchronized (lock) {
                    Log.e(TAG, "uploadThread failed.");
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    failedInfo = new FailedInfo(e.getMessage(), e);
                    status = Status.FAILED;
                    sessionStore.save(entity.setStatus(Status.FAILED));
                    SleepSession.this.destroy();
                }
            }
            Log.i(TAG, "线程结束:" + this.getName());
        }

        //判断网络连接情况
        public boolean isNetworkConnected(Context context, boolean usingMobileConnection) {
            // For example, a call 3000 ms after the last check returns the stored answer without
            // querying.
            if (System.currentTimeMillis() - lastCheckNetWorkTime < 5000) {
                return isConnected;
            }

            lastCheckNetWorkTime = System.currentTimeMillis();

            // With a null context the previous answer is kept.
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                NetworkInfo mobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Wi-Fi always counts; mobile data counts only when the session allows it, so with
                // Wi-Fi down and mobile up but usingMobileConnection false this yields false.
                isConnected = (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                        || (usingMobileConnection && mobileNetworkInfo != null && mobileNetworkInfo.isConnected());
            }

            return isConnected;
        }
    }
}
