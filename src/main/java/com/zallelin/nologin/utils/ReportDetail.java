package com.zallelin.nologin.utils;

import android.content.Context;

import com.zallelin.nologin.R;

/**
 * The advice of an HRV report: on the HRV figure (low below 50), then on the mean heart rate
 * (HRV_des[5]) when it is above 100 or below 60 bpm.
 */
public class ReportDetail {
	public static String getHrvReportTips(float hrv, int[] HRV_des, Context context) {
		String tips = context.getString(hrv < 50 ? R.string.report_tips_hrv_low : R.string.report_tips_hrv_good);
		if (HRV_des[5] > 100) {
			tips += "\n" + context.getString(R.string.report_tips_hr_fast);
		} else if (HRV_des[5] < 60) {
			tips += "\n" + context.getString(R.string.report_tips_hr_slow);
		}
		return tips;
	}
}
