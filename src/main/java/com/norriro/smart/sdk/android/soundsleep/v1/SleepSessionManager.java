/*
 * Keeps one process-wide manager that owns the session store and the live sleep sessions.
 * initialized must run once before getInstance; it builds the manager, opens the SQLite-backed
 * store from the application context, reloads stored sessions, destroys those in a terminal state
 * and keeps the rest in a map keyed by id. Initialization, isInitialized, createSession and
 * sessions all take the same static lock. The nested Context, made only through its Builder,
 * carries the dependencies that sessions are created with.
 */
package com.norriro.smart.sdk.android.soundsleep.v1;

import android.util.Log;

import com.norriro.smart.sdk.android.internal.utils.Precondition;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SQLiteSessionStore;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SQliteSessionStoreHelper;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SessionStore;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepSessionManager {
    private static final String TAG = SleepSessionManager.class.getName();
    /**
     * Volatile, so the unlocked read in getInstance sees an instance whose setUp has fully
     * finished.
     */
    private static volatile SleepSessionManager instance;
    /**
     * One static lock guards both publishing the singleton and every read or write of the session
     * map.
     */
    private static final Object lock = new Object();
    private Context context;
    private SessionStore sessionStore;
    /**
     * Maps session id to session. It stays null until setUp runs and holds only sessions that were
     * not FINISHED, ABORTED or FAILED when loaded.
     */
    private Map<String, SleepSession> sleepSessionMap;

    private SleepSessionManager(Context context) {
        this.context = context;
    }

    /**
     * 获得SleepSessionManager单例
     *
     * @return SleepSessionManager单例对象
     */
    public static SleepSessionManager getInstance() {
        // Read without the lock; the volatile field is enough to see a published instance.
        if (instance == null) {
            throw new IllegalStateException("SleepSessionManager not initialized.");
        }
        return instance;
    }

    /**
     * 初始化SDK,只能调用一次.
     * 该SDK使用SQL Lite保存数据,数据库通过Context中的applicationContext创建
     *
     * @param context 上下文对象
     */
    public static void initialized(Context context) {
        synchronized (lock) {
            if (instance != null) {
                throw new IllegalStateException("Already initialized.");
            }
            // A local variable shadows the static field so the singleton is published only after
            // setUp returns. If setUp throws, the field stays null and initialization can be tried
            // again.
            SleepSessionManager instance = new SleepSessionManager(context);
            instance.setUp();
            SleepSessionManager.instance = instance;
            Log.i(TAG, "SleepSessionManager is initialized.");
        }
    }

    /**
     * 判断SleepSessionManager是否已经被初始化
     *
     * @return 如果已经初始化则返回true未初始化则返回false
     */
    public static boolean isInitialized() {
        synchronized (lock) {
            return instance != null;
        }
    }

    private void setUp() {
        // The store is built from the Android application context, not from the SDK's own Context
        // wrapper.
        sessionStore = SQLiteSessionStore.getInstance(SQliteSessionStoreHelper.getInstance(context.getApplicationContext()));
        sleepSessionMap = new HashMap<>();
        List<SleepSession> storedSleepSession = SleepSession.loadSessionsFromStore(context, sessionStore);
        for (SleepSession sleepSession : storedSleepSession) {
            // Sessions in any of the three terminal statuses are destroyed and dropped. Every
            // other status is kept in the map.
            if (sleepSession.getStatus() == SleepSession.Status.FINISHED
                    || sleepSession.getStatus() == SleepSession.Status.ABORTED
                    || sleepSession.getStatus() == SleepSession.Status.FAILED) {
                sleepSession.destroy();
            } else {
                sleepSessionMap.put(sleepSession.getId(), sleepSession);
            }
        }
    }

    /**
     * 创建一个新的SleepSession
     *
     * @param configuration 配置数据
     * @return 返回一个新创建的SleepSession
     */
    public SleepSession createSession(SleepSessionConfiguration configuration) {
        // The lock keeps concurrent creations from corrupting the HashMap. put replaces any
        // existing entry that has the same id.
        synchronized (lock) {
            SleepSession session = SleepSession.create(context, configuration, sessionStore);
            sleepSessionMap.put(session.getId(), session);
            return session;
        }
    }

    /**
     * 获得当前管理下的sleepSession列表
     *
     * @return 返回一个由sleepSession组成的不可修改的转储列表
     */
    public List<SleepSession> sessions() {
        // Builds a new copy under the lock, so sessions created later do not show up in a list
        // already returned. The order follows HashMap iteration, not creation order.
        synchronized (lock) {
            List<SleepSession> sessionList = new ArrayList<>();
            for (Map.Entry<String, SleepSession> sleepSessionEntry : sleepSessionMap.entrySet()) {
                sessionList.add(sleepSessionEntry.getValue());
            }
            // Adding to or removing from the returned list throws UnsupportedOperationException,
            // but the sessions inside it are the same live objects.
            return Collections.unmodifiableList(sessionList);
        }
    }

    /**
     * Context封装了创建过程使用的依赖数据
     * 禁止从SDK外部直接调用这个类的构造方法
     *
     * @see SleepSessionManager
     */
    public static class Context {
        private android.content.Context applicationContext;
        private URI endpoint;
        private CredentialsProvider feedsCredentialsProvider;
        private CredentialsProvider analyticsCredentialsProvider;
        private AudioProcessListener audioProcessListener;

        /**
         * Copies the builder's fields, so changing the builder afterwards does not change a
         * Context already built.
         */
        private Context(Builder builder) {
            this.applicationContext = builder.applicationContext;
            this.endpoint = builder.endpoint;
            this.feedsCredentialsProvider = builder.feedsCredentialsProvider;
            this.analyticsCredentialsProvider = builder.analyticsCredentialsProvider;
            this.audioProcessListener = builder.audioProcessListener;
        }

        public android.content.Context getApplicationContext() {
            return applicationContext;
        }

        public URI getEndpoint() {
            return endpoint;
        }

        public CredentialsProvider getFeedsCredentialsProvider() {
            return feedsCredentialsProvider;
        }

        public CredentialsProvider getAnalyticsCredentialsProvider() {
            return analyticsCredentialsProvider;
        }

        public AudioProcessListener getAudioProcessListener() {
            return audioProcessListener;
        }

        public static class Builder {
            private android.content.Context applicationContext;
            private URI endpoint;
            private CredentialsProvider feedsCredentialsProvider;
            private CredentialsProvider analyticsCredentialsProvider;
            private AudioProcessListener audioProcessListener;

            public Builder setApplicationContext(android.content.Context applicationContext) {
                this.applicationContext = applicationContext;
                return this;
            }

            public Builder setEndpoint(URI endpoint) {
                this.endpoint = endpoint;
                return this;
            }

            public Builder setFeedsCredentialsProvider(CredentialsProvider feedsCredentialsProvider) {
                this.feedsCredentialsProvider = feedsCredentialsProvider;
                return this;
            }

            public Builder setAnalyticsCredentialsProvider(CredentialsProvider analyticsCredentialsProvider) {
                this.analyticsCredentialsProvider = analyticsCredentialsProvider;
                return this;
            }

            public Builder setAudioProcessListener(AudioProcessListener audioProcessListener) {
                this.audioProcessListener = audioProcessListener;
                return this;
            }

            /**
             * Only the application context and the two credentials providers are checked. The
             * endpoint and the audio listener may still be null when the Context is built.
             */
            public Context build(){
                Precondition.assertParamNotNull(applicationContext, "applicationContext");
                Precondition.assertParamNotNull(feedsCredentialsProvider, "feedsCredentialsProvider");
                Precondition.assertParamNotNull(analyticsCredentialsProvider, "analyticsCredentialsProvider");
                return new Context(this);
            }
        }
    }
}
