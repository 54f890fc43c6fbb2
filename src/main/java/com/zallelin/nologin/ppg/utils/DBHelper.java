package com.zallelin.nologin.ppg.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the days of sport data and sport details kept for each band (by its
 * address), and the GPS tracks, their details, heart rate and blood pressure, and PPG data.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String TABLE_SPORT = "sport_data";
	public static final String TABLE_SPORT_DETAIL = "sport_detail";
	private static final String TABLE_GPS_TRACK = "gps_track";
	private static final String TABLE_GPS_TRACK_DETAIL = "gps_track_detail";
	private static final String TABLE_HR_BP = "hr_bp";
	private static final String TABLE_PPG = "ppg_data";

	private DBHelper(Context context) {
		super(context, "zallelin.db", null, 1);
	}

	public static DBHelper getDbHelper(Context context) {
		return new DBHelper(context.getApplicationContext());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_SPORT + " (address TEXT, date TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_SPORT_DETAIL + " (address TEXT, date TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_GPS_TRACK + " (date TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_GPS_TRACK_DETAIL + " (date TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_HR_BP + " (date TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_PPG + " (date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Deletes the rows of table that match where (all rows if it is null). */
	public void delete(String table, String where, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, where, whereArgs);
		db.close();
	}

	public void deleteGpsTracks() {
		delete(TABLE_GPS_TRACK, null, null);
	}

	public void deleteGpsTrackDetails() {
		delete(TABLE_GPS_TRACK_DETAIL, null, null);
	}

	public void deleteHrAndBp() {
		delete(TABLE_HR_BP, null, null);
	}

	public void deletePPGDatas() {
		delete(TABLE_PPG, null, null);
	}
}
