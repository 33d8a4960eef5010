/*
 * Stores one session's frames as JSON rows in t_sleep_frame and returns them in sequence order.
 * write serializes with Gson and inserts; read pages forward from an in-memory position; end
 * blocks further writes and lets read report completion; close deletes the session's rows.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal.buffer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SoundSleepFrame;
import com.norriro.smart.sdk.android.soundsleep.v1.internal.SoundSleepFrameItem;

/**
 * 声音睡眠帧缓冲
 * 
 */
public class SoundSleepFrameBufferImpl implements SoundSleepFrameBuffer {

	private SQLiteDatabase readDb;
	private SQLiteDatabase writeDb;
	private SQliteBufferHelper helper;
	/**
	 * Lowest sequence the next read will fetch; starting at 0 means the first read takes the
	 * session's earliest rows.
	 */
	private int position = 0;
	private String sessionId;
	private boolean endFlag = false;
	private static final String TABLE_NAME = "t_sleep_frame";
	private Gson gson = new Gson();

	public SoundSleepFrameBufferImpl(String sessionId, SQliteBufferHelper helper) {
		this.sessionId = sessionId;
		this.helper = helper;
		this.readDb = helper.getReadableDatabase();
		this.writeDb = helper.getWritableDatabase();
	}

	@Override
	public int read(SoundSleepFrameItem[] result) {

		/**
		 * 查询每次读取的最大记录
		 */
		Cursor c = readDb
				.rawQuery(
						"select sessionId,sequence,frame from t_sleep_frame where sessionId=? and sequence>=? order by sequence asc limit ?",
						new String[] { sessionId, String.valueOf(position),
								String.valueOf(result.length) });

		/*
		 * 查询的结果记录数量
		 */
		int count = -1;
		// count starts at -1 so it is the index of the last filled slot; at most result.length
		// rows are read because of the limit.
		try {

			while (c.moveToNext()) {

				count++;
				result[count] = new SoundSleepFrameItem();

				result[count].setSessionId(c.getString(c
						.getColumnIndex("sessionId")));
				result[count].setSequence(c
						.getInt(c.getColumnIndex("sequence")));

				// 获取json字符串
				String json = c.getString(c.getColumnIndex("frame"));

				result[count].setSoundSleepFrame(gson.fromJson(json,
						SoundSleepFrame.class));
			}

		} finally {
			c.close();
		}

		// For rows 5, 6 and 7, count ends at 2, position becomes 8 and 3 is returned. With no
		// rows, -1 means ended and drained, 0 means more may come.
		if (count != -1) {
			// 有记录 ，有可能会标记结束
			position = result[count].getSequence() + 1;
			return count + 1;
		} else {
			// 没有可用记录
			return endFlag ? -1 : 0;
		}

	}

	@Override
	public void write(SoundSleepFrame soundSleepFrame) {

		if (endFlag) {
			throw new IllegalStateException("the buffer is ended");
		}

		String json = gson.toJson(soundSleepFrame);

		ContentValues cv = new ContentValues();
		cv.put("sessionId", sessionId);
		cv.put("frame", json);
		// sequence is left out so SQLite assigns the next AUTOINCREMENT value, which gives the
		// order read relies on.
		writeDb.insert(TABLE_NAME, null, cv);

	}

	@Override
	public void end() {
		this.endFlag = true;

	}

	@Override
	public void close() {
		writeDb.delete(TABLE_NAME, "sessionId=?", new String[] { sessionId });

	}

}
