/*
 * Opens the sleepsession.db SQLite file as schema version 1 and creates the t_sleep_session table
 * when the file is first created. getInstance hands out one shared helper built from the Context
 * of its first call and ignores later Context arguments. The null check is repeated under the lock
 * so that concurrent first calls build only one helper.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQliteSessionStoreHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DB_NAME = "sleepsession.db";

    private static volatile SQliteSessionStoreHelper sqliteSessionStoreHelper;

    private static final Object lock = new Object();

    private SQliteSessionStoreHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public static SQliteSessionStoreHelper getInstance(Context context) {
        if(sqliteSessionStoreHelper==null) {
            synchronized(lock) {
                if(sqliteSessionStoreHelper==null) {
                    sqliteSessionStoreHelper = new SQliteSessionStoreHelper(context);
                }
            }
        }

        return  sqliteSessionStoreHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sequence is the only key and autoincrements, so sessionId is not unique here. SQLite
        // does not enforce the declared lengths. The long columns get numeric affinity and the
        // char/varchar flag columns get text affinity, which getInt still parses. A null
        // productId, deviceSerial or enduserId breaks NOT NULL, and SQLiteDatabase.insert then
        // returns -1 instead of adding the row.
        db.execSQL(
                "create table t_sleep_session(" +
                        "sessionId char(16) not null ," +
                        "sequence INTEGER primary key AUTOINCREMENT , " +
                        "startTime long , " +
                        "endTime long ," +
                        "status varchar(10) not null ," +
                        "usingMobileConnection char(6) not null ," +
                        "productId varchar(36) not null , " +
                        "deviceSerial varchar(36) not null ," +
                        "enduserId varchar(50) not null , " +
                        "isCreateAnalytics varchar(6) not null ," +
                        "isDebugEnabled varchar(6) , " +
                        "retryExpireTime long);"

        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
