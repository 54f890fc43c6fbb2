/*
 * Deletes one band's rows from the sport detail table through DBHelper, matching the address
 * column with a bound argument.
 */
package com.zallelin.nologin.db;

import android.content.Context;

import com.zallelin.nologin.ppg.utils.DBHelper;

/** The sport details kept for each band. */
public class SportDetailDao {
	private DBHelper helper;

	public SportDetailDao(Context context) {
		helper = DBHelper.getDbHelper(context);
	}

	public void deleteData(String address) {
		helper.delete(DBHelper.TABLE_SPORT_DETAIL, "address = ?", new String[]{address});
	}
}
