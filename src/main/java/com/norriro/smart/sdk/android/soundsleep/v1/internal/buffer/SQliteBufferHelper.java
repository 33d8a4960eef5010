/*
 * Provides one shared SQLite helper for the soundsleep.db database and creates the t_sleep_frame
 * table when the database is first made. getInstance uses double-checked locking on a static lock
 * with a volatile field, so concurrent first calls build a single helper; later calls return it
 * and ignore their Context.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQliteBufferHelper extends SQLiteOpenHelper {


	private static final int VERSION = 1;
	private static final String DB_NAME = "soundsleep.db";
	private static final Object lock = new Object();
	private static volatile SQliteBufferHelper sqliteBufferHelper;

	public static SQliteBufferHelper getInstance(Context context) {

		if (sqliteBufferHelper == null) {
			synchronized (lock) {
				if (sqliteBufferHelper == null) {
					sqliteBufferHelper = new SQliteBufferHelper(context);
				}
			}

		}
		return sqliteBufferHelper;

	}

	private SQliteBufferHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// sequence is an AUTOINCREMENT key shared by all sessions, so one session's rows can have
		// gaps where other sessions wrote.
		db.execSQL("create table t_sleep_frame("
				+ "sessionId char(16) not null ,"
				+ "sequence INTEGER primary key AUTOINCREMENT , "
				+ "frame text not null);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
