/*
 * addHistory upserts one row keyed on the title's vodid, and getAllHistories reads every row back
 * as History objects. The database is opened lazily: onCreate runs on the first
 * getWritableDatabase or getReadableDatabase call when history.db does not exist yet, and
 * onUpgrade runs when DB_VERSION rises.
 */
package com.brivetor.funtv.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivetor.funtv.detail.DetailInfo;
import com.brivetor.funtv.utils.DateFormate;
import com.brivetor.funtv.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Watch history, one row per title (its vodid). Writing a title again replaces its row, and the
 * replaced row gets a new, larger _id, so ordering by _id gives the newest write first.
 */
public class HistoryDBHelper extends SQLiteOpenHelper {
    private static final String TAG = HistoryDBHelper.class.getSimpleName();
    private static final String DB_NAME = "history.db";
    /**
     * Raising this runs onUpgrade, which drops every saved entry.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE = "history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_VOD_ID = "vodid";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_POSTER = "poster";
    private static final String COLUMN_VIDEO_NO = "video_no";
    private static final String COLUMN_CURRENT_POSITION = "current_position";
    private static final String COLUMN_PLAY_TIME = "play_time";
    private static final String COLUMN_VIDEO_URL = "video_url";
    private static final String COLUMN_CREATE_TIME = "create_time";

    public HistoryDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing an _id, so each new row outranks every earlier
        // one; vodid is UNIQUE, which is what makes addHistory's insert collide and replace.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_VOD_ID + " TEXT UNIQUE, "
                + COLUMN_TITLE + " TEXT, "
                + COLUMN_POSTER + " TEXT, "
                + COLUMN_VIDEO_NO + " TEXT, "
                + COLUMN_CURRENT_POSITION + " INTEGER, "
                + COLUMN_PLAY_TIME + " INTEGER, "
                + COLUMN_VIDEO_URL + " TEXT, "
                + COLUMN_CREATE_TIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Saves where a title was left: videoNo is the episode's label, currentPosition the episode's
     * index, playTime the milliseconds played and videoUrl the episode's stream.
     */
    public void addHistory(DetailInfo info, String videoNo, int currentPosition, int playTime, String videoUrl) {
        LogUtils.d(TAG, ">> addHistory id " + info.getId() + ", videoNo " + videoNo + ", playTime " + playTime);
        ContentValues values = new ContentValues();
        // SQLite lets a UNIQUE column hold many NULLs, so infos without an id never replace each
        // other and pile up as separate rows.
        values.put(COLUMN_VOD_ID, info.getId());
        values.put(COLUMN_TITLE, info.getTitle());
        values.put(COLUMN_POSTER, info.getPoster());
        values.put(COLUMN_VIDEO_NO, videoNo);
        values.put(COLUMN_CURRENT_POSITION, currentPosition);
        values.put(COLUMN_PLAY_TIME, playTime);
        values.put(COLUMN_VIDEO_URL, videoUrl);
        // Set on each write, so a replaced row carries the time of the latest save.
        values.put(COLUMN_CREATE_TIME, DateFormate.dateToString(new Date()));
        // REPLACE deletes the old row and inserts a new one: saving A (_id 1), then B (_id 2),
        // then A again leaves A at _id 3 and B at _id 2.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every entry, newest first.
     */
    public List<History> getAllHistories() {
        List<History> list = new ArrayList<>();
        // All columns with no filter; a larger _id means a more recent write.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null,
                COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                DetailInfo info = new DetailInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the table.
                info.setId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VOD_ID)));
                info.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TITLE)));
                info.setPoster(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_POSTER)));
                // History's arguments follow this order: info, create time, play time, episode
                // label, episode index, url; this is not addHistory's order.
                list.add(new History(info,
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CREATE_TIME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PLAY_TIME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VIDEO_NO)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CURRENT_POSITION)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VIDEO_URL))));
            }
        } finally {
            // In finally so the cursor closes even when a read throws.
            cursor.close();
        }
        LogUtils.d(TAG, ">> getAllHistories " + list.size());
        return list;
    }
}
