/*
 * Opens or creates the private VideoPlus.db database through either an Activity or a Context, and
 * makes sure the T_MESSAGE table exists. Messages go in as ContentValues built from a MessageBean
 * and come back as beans, with every column read as a string. closeDb closes and drops the
 * connection, and since create is private, only a new instance opens it again.
 */
package com.telberio.videoplus.ipai.api.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telberio.videoplus.ipai.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class VideoPlusDB {

	private static final String DATABASE_NAME = "VideoPlus.db";

	public static final int DATABASE_VERSION = 2;

	public static final String T_MESSAGE = "T_MESSAGE";

	private SQLiteDatabase db = null;
	private Activity mActivity;
	private Context mContext;

	public VideoPlusDB(Activity activity) {
		this.mActivity = activity;
		create();
	}

	public VideoPlusDB(Context context) {
		this.mContext = context;
		create();
	}

	private void create() {
		// Each constructor sets just one of mActivity and mContext, and that one is the source the
		// database is opened from.
		if (db == null || !db.isOpen()) {
			if (mActivity != null)
				db = mActivity.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			else if (mContext != null)
				db = mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		
		// Runs on each open, and IF NOT EXISTS keeps an existing table and its rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS T_MESSAGE (id INTEGER UNIQUE, title VARCHAR, describe VARCHAR, createDate VARCHAR, is_read VARCHAR, is_replay VARCHAR);");
	}

	public long insertMessage(MessageBean bean) {
		// id is UNIQUE, so inserting a duplicate id fails and insert returns -1 instead of a row
		// id.
		return db.insert(T_MESSAGE, null, messageToContentValues(bean));
	}

	public List<MessageBean> listMessage() {
		List<MessageBean> list = new ArrayList<MessageBean>();
		// The column's INTEGER affinity stores numeric ids as integers, so "id desc" sorts 10
		// before 9.
		Cursor cursor = db.query(T_MESSAGE, null, null, null, null, null, "id desc");
		
		if (cursor != null) {
			// 移动到首位
			cursor.moveToFirst();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			while (!cursor.isAfterLast()) {
				MessageBean bean = cursorToMessage(cursor);
				list.add(bean);
				// 移动到下一位
				cursor.moveToNext();
			}
		}
		cursor.close();
	
		return list;
	}

	private MessageBean cursorToMessage(Cursor c) {
		int iId = c.getColumnIndex("id");
		int iTitle = c.getColumnIndex("title");
		int iDesc = c.getColumnIndex("describe");
		int iCreateDate = c.getColumnIndex("createDate");
		int iIsRead = c.getColumnIndex("is_read");
		int iIsReplay = c.getColumnIndex("is_replay");

		MessageBean bean = new MessageBean();
		
		bean.setId(c.getString(iId));
		bean.setTitle(c.getString(iTitle));
		bean.setDescribe(c.getString(iDesc));
		bean.setCreateDateStr(c.getString(iCreateDate));
		bean.setIsRead(c.getString(iIsRead));
		bean.setIsReplay(c.getString(iIsReplay));

		return bean;
	}


	private ContentValues messageToContentValues(MessageBean bean) {
		ContentValues v = new ContentValues();
		v.put("id", bean.getId());
		v.put("title", bean.getTitle());
		v.put("describe", bean.getDescribe());
		v.put("createDate", bean.getCreateDateStr());
		v.put("is_read", bean.getIsRead());
		v.put("is_replay", bean.getIsReplay());
		
		return v;
	}

	public void closeDb() {
		if (db.isOpen()){
			db.close();
			db = null;
		}
			
	}
}
