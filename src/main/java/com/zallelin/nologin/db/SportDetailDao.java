package com.zallelin.nologin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.ppg.utils.DBHelper;

/** The sport details kept for each band. */
public class SportDetailDao {
	private DBHelper helper;

	public SportDetailDao(Context context) {
		helper = DBHelper.getDbHelper(context);
	}

	public void deleteData(String address) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(DBHelper.TABLE_SPORT_DETAIL, "address = ?", new String[]{address});
		db.close();
	}
}
