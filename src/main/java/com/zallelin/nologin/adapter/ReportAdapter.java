/*
 * Turns an HRV figure and an int array into list rows: the figure, formatted to one decimal, comes
 * first, then each array entry as text. Names come from the report_items array and are matched to
 * values by position.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.Locale;

/**
 * The HRV report's rows, a name and a value each: the HRV figure, then the six HRV values.
 */
public class ReportAdapter extends BaseAdapter {
	private String[] names;
	private String[] values;
	private LayoutInflater inflater;

	public ReportAdapter(Context context, int[] HRV_des, float hrv) {
		inflater = LayoutInflater.from(context);
		names = context.getResources().getStringArray(R.array.report_items);
		// One extra slot holds the HRV figure, so six array entries give seven rows.
		values = new String[HRV_des.length + 1];
		// Locale.US fixes the decimal point, so 42.37 always shows as "42.4" whatever the device
		// language.
		values[0] = String.format(Locale.US, "%.1f", hrv);
		for (int i = 0; i < HRV_des.length; i++) {
			values[i + 1] = String.valueOf(HRV_des[i]);
		}
	}

	@Override
	public int getCount() {
		// The row count follows values, so report_items needs at least as many entries as there
		// are values, or getView indexes past its end.
		return values.length;
	}

	@Override
	public String getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its two texts are reset.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_report, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_report_name)).setText(names[position]);
		((TextView) convertView.findViewById(R.id.tv_report_value)).setText(values[position]);
		return convertView;
	}
}
