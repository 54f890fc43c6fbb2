package com.zallelin.nologin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.ppg.utils.DBHelper;

import java.util.ArrayList;

/** The days of sport data kept for each band. */
public class DbDao {
	private DBHelper helper;

	private DbDao(Context context) {
		helper = DBHelper.getDbHelper(context);
	}

	public static DbDao getDBdao(Context context) {
		return new DbDao(context);
	}

	public void deleteData(String address) {
		helper.delete(DBHelper.TABLE_SPORT, "address = ?", new String[]{address});
	}

	/** The dates ("yy-MM-dd") of the data kept for that band, oldest first. */
	public ArrayList<String> getSaveDate(String address) {
		ArrayList<String> dates = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT DISTINCT date FROM " + DBHelper.TABLE_SPORT + " WHERE address = ? ORDER BY date",
				new String[]{address});
		while (cursor.moveToNext()) {
			dates.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return dates;
	}
}
