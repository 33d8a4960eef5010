/*
 * Persists sleep-session records to the t_sleep_session table of the database opened by
 * SQliteSessionStoreHelper, as the SessionStore implementation. One shared instance keeps a
 * writable database handle in a static field, and every method runs its SQL directly on that
 * handle. save first calls find to choose between inserting a new row and updating the existing
 * one, so in practice rows are keyed by sessionId even though the schema does not make it unique.
 * find and findAll map each cursor row back to a SessionEntity, turning stored millisecond values
 * into Date objects and 0/1 flags into booleans.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.norriro.smart.sdk.android.soundsleep.v1.SleepSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLiteSessionStore implements SessionStore {
    private Gson gson = new Gson();
    private static final String TABLE_NAME = "t_sleep_session";
    private static SQLiteSessionStore instance;
    /**
     * Static so the handle outlives any single call; only the private constructor sets it, when
     * getInstance creates the instance.
     */
    private static SQLiteDatabase database;
    private static final Object lock = new Object();

    private SQLiteSessionStore(SQliteSessionStoreHelper helper) {
        database = helper.getWritableDatabase();
    }

    /**
     * Only the first call uses helper to open the database; later calls return the existing
     * instance and ignore their argument. The null check is repeated inside the lock so that two
     * threads racing past the first check still create only one store.
     */
    public static SQLiteSessionStore getInstance(SQliteSessionStoreHelper helper) {
        if(instance==null) {
            synchronized(lock) {
                if(instance==null) {
                    instance = new SQLiteSessionStore(helper);
                }
            }
        }
        return instance;
    }



    @Override
    public void save(SessionEntity entity) {
        //保存之前先查询是否存在
        SessionEntity sessionEntity = find(entity.getId());
        // No row exists yet for this id, so a new one is inserted. sequence is left out, which
        // lets SQLite assign the next autoincrement value; find and findAll later return it as
        // lastUploadSequence.
        if(sessionEntity==null) {
            ContentValues values = new ContentValues();
            values.put("sessionId", entity.getId());
            // A null Date is stored as SQL NULL, getLong reads that back as 0, and the read
            // mapping turns 0 into null. For example, a session with no end gets endTime NULL and
            // comes back with getEndTime() == null.
            values.put("startTime", entity.getStartTime()==null?null:entity.getStartTime().getTime());
            values.put("endTime", entity.getEndTime()==null?null:entity.getEndTime().getTime());
            // Status is stored as text and read back with Status.valueOf, so the text must match a
            // constant's name or reads throw IllegalArgumentException.
            values.put("status", entity.getStatus().toString());
            values.put("usingMobileConnection", entity.isUsingMobileConnection());
            values.put("productId", entity.getProductId());
            values.put("deviceSerial", entity.getDeviceSerial());
            values.put("enduserId", entity.getEnduserId());
            values.put("isCreateAnalytics", entity.isCreateAnalytics());
            values.put("isDebugEnabled", entity.isDebugEnabled());
            values.put("retryExpireTime", entity.getRetryExpireTime());
            database.insert(TABLE_NAME, null, values);
        } else {
            // For an existing row, every column except sessionId and sequence is overwritten, so
            // the sequence assigned at insert stays the same across saves. Flags are bound as
            // "1"/"0", which matches the == 1 test on read. If several rows share the id, the
            // where clause updates all of them.
            database.execSQL(
                    "update " +
                            TABLE_NAME +
                            " set status=?,startTime=?,endTime=?,usingMobileConnection=?,productId=?,deviceSerial=?,enduserId=?,isCreateAnalytics=?,isDebugEnabled=?,retryExpireTime=? where sessionId=?",

                    new String[] {
                            entity.getStatus().toString(),
                            String.valueOf(entity.getStartTime()==null?null:entity.getStartTime().getTime()),
                            String.valueOf(entity.getEndTime()==null?null:entity.getEndTime().getTime()),
                            entity.isUsingMobileConnection() ? "1" : "0",
                            entity.getProductId(),
                            entity.getDeviceSerial(),
                            entity.getEnduserId(),
                            entity.isCreateAnalytics() ? "1" : "0",
                            entity.isDebugEnabled() ? "1" : "0",
                            String.valueOf(entity.getRetryExpireTime()),
                            entity.getId()}
            );
        }

    }


    @Override
    public void remove(String sessionId) {
        // Deletes every row with this id; an unknown id simply matches no rows.
        database.delete(TABLE_NAME, "sessionId=?", new String[]{sessionId});
    }

    @Override
    public List<SessionEntity> findAll(){
        List<SessionEntity> entityList = new ArrayList<SessionEntity>();
        // Uses the same column list and mapping as find, so a column added to the schema has to be
        // added to both queries and both mappings.
        Cursor cursor = database.rawQuery("select sessionId,sequence,startTime,endTime,status,usingMobileConnection,productId,deviceSerial,enduserId,isCreateAnalytics,isDebugEnabled,retryExpireTime from " + TABLE_NAME, null);
        try {
            // An empty table ends the loop at once and returns an empty list, never null.
            while (cursor.moveToNext()) {
                SessionEntity entity = new SessionEntity();
                entity.setId(cursor.getString(cursor.getColumnIndex("sessionId")))
                        .setLastUploadSequence(cursor.getLong(cursor.getColumnIndex("sequence")))
                        .setStartTime(cursor.getLong(cursor.getColumnIndex("startTime"))==0? null : new Date(cursor.getLong(cursor.getColumnIndex("startTime"))))
                        .setEndTime(cursor.getLong(cursor.getColumnIndex("endTime"))==0? null : new Date(cursor.getLong(cursor.getColumnIndex("endTime"))))
                        .setStatus(SleepSession.Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))))
                        .setUsingMobileConnection(cursor.getInt(cursor.getColumnIndex("usingMobileConnection")) == 1)
                        .setProductId(cursor.getString(cursor.getColumnIndex("productId")))
                        .setDeviceSerial(cursor.getString(cursor.getColumnIndex("deviceSerial")))
                        .setEnduserId(cursor.getString(cursor.getColumnIndex("enduserId")))
                        .setIsCreateAnalytics(cursor.getInt(cursor.getColumnIndex("isCreateAnalytics"))==1)
                        .setIsDebugEnabled(cursor.getInt(cursor.getColumnIndex("isDebugEnabled"))==1)
                        .setRetryExpireTime(cursor.getLong(cursor.getColumnIndex("retryExpireTime")));
                entityList.add(entity);
            }
        } finally {
            // Closing in finally releases the cursor even when Status.valueOf throws for an
            // unrecognised status.
            cursor.close();
        }

        return entityList;
    }

    @Override
    public SessionEntity find(String sessionId) {
        Cursor cursor = database.rawQuery("select sessionId,sequence,startTime,endTime,status,usingMobileConnection,productId,deviceSerial,enduserId,isCreateAnalytics,isDebugEnabled,retryExpireTime from " + TABLE_NAME + " where sessionId=?", new String[] {sessionId});
        SessionEntity entity = null;
        try {
            // moveToFirst is false when no row matches; the early return still runs the finally
            // block that closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            entity = new SessionEntity();
            // If several rows share the id, only the first one returned is mapped.
            entity.setId(cursor.getString(cursor.getColumnIndex("sessionId")))
                    .setLastUploadSequence(cursor.getLong(cursor.getColumnIndex("sequence")))
                    .setStartTime(cursor.getLong(cursor.getColumnIndex("startTime"))==0? null : new Date(cursor.getLong(cursor.getColumnIndex("startTime"))))
                    .setEndTime(cursor.getLong(cursor.getColumnIndex("endTime"))==0? null : new Date(cursor.getLong(cursor.getColumnIndex("endTime"))))
                    .setStatus(SleepSession.Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))))
                    .setUsingMobileConnection(cursor.getInt(cursor.getColumnIndex("usingMobileConnection")) == 1)
                    .setProductId(cursor.getString(cursor.getColumnIndex("productId")))
                    .setDeviceSerial(cursor.getString(cursor.getColumnIndex("deviceSerial")))
                    .setEnduserId(cursor.getString(cursor.getColumnIndex("enduserId")))
                    .setIsCreateAnalytics(cursor.getInt(cursor.getColumnIndex("isCreateAnalytics"))==1)
                    .setIsDebugEnabled(cursor.getInt(cursor.getColumnIndex("isDebugEnabled"))==1)
                    .setRetryExpireTime(cursor.getLong(cursor.getColumnIndex("retryExpireTime")));
        } finally {
            cursor.close();
        }

        return entity;
    }
}
