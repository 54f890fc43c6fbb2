/*
 * Shows a heart rate variability report for the ECG recording whose path arrives in the "filepath"
 * extra. onCreate runs initData first, where EcgNative fills HRV_des and analyze and returns hrv,
 * and then initView builds the screen from those arrays, even when the analysis failed or the file
 * was missing. Six buttons are marked selected from analyze flags, and a click shows a title and
 * detail from the ecgproblem string array in a dialog that is built once and reused.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.zallelin.nologin.adapter.ReportAdapter;
import com.zallelin.nologin.customview.MyListView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.ReportDetail;

import java.io.File;

public class ReportActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {
	private Button bt_ecg1;
	private Button bt_ecg2;
	private Button bt_ecg3;
	private Button bt_ecg4;
	private Button bt_ecg5;
	private Button bt_ecg6;
	private TextView tv_ecg_bpm;

	private String adviceTips;
	private TipsDialog ecgProblemDialog;

	private Button bt_ecg_title;
	private TextView tv_detail;

	private String[] Analyzes;

	private int[] HRV_des = new int[6];
	private int[] analyze = new int[12];

	private float hrv;

	private int ecgErrorType;

	static {
		try {
			System.loadLibrary("ecgalgo");
		} catch (Exception e) {
			Log.e("test","error");
		}catch (Throwable e) {
			Log.e("test","err");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initData();
		initView();
	}

	private void initData() {
		// When the file is missing, HRV_des and analyze stay all zero and hrv stays 0 for
		// initView.
		EcgNative.EcgIni(50);
		Analyzes = getResources().getStringArray(R.array.ecgproblem);
		String filepath = getIntent().getStringExtra("filepath");
		if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
			hrv = EcgNative.HRV_des(filepath, HRV_des, analyze);
			// Any zero among the six HRV_des values counts as a failed analysis: a toast is shown
			// and adviceTips stays null, so the advice text is empty.
			for (int i = 0; i < HRV_des.length; i++) {
				if (HRV_des[i] == 0) {
					Toast.makeText(this, getString(R.string.HRV_Report_error), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			adviceTips = ReportDetail.getHrvReportTips(hrv, HRV_des, this);
		} else {
			Toast.makeText(this, getString(R.string.HRV_Report_fileisnotexist), Toast.LENGTH_SHORT).show();
		}

	}

	private void initView() {
		MyListView listView = findViewById(R.id.lv_report);
		MyTitleView titleView = findViewById(R.id.myTitleView_report);
		titleView.setRightListener(this);
		ReportAdapter reportAdapter = new ReportAdapter(this, HRV_des, hrv);
		listView.setAdapter(reportAdapter);

		TextView tv_tips = findViewById(R.id.tv_report_advice);
		tv_tips.setText(adviceTips);
		bt_ecg1 = findViewById(R.id.bt_report_ecg1);
		bt_ecg1.setOnClickListener(this);
		bt_ecg2 = findViewById(R.id.bt_report_ecg2);
		bt_ecg2.setOnClickListener(this);
		bt_ecg3 = findViewById(R.id.bt_report_ecg3);
		bt_ecg3.setOnClickListener(this);
		bt_ecg4 = findViewById(R.id.bt_report_ecg4);
		bt_ecg4.setOnClickListener(this);
		bt_ecg5 = findViewById(R.id.bt_report_ecg5);
		bt_ecg5.setOnClickListener(this);
		bt_ecg6 = findViewById(R.id.bt_report_ecg6);
		bt_ecg6.setOnClickListener(this);
		tv_ecg_bpm = findViewById(R.id.bt_report_ecg_bpm);
		tv_ecg_bpm.setText("" + HRV_des[5]);

		bt_ecg1.setSelected(analyze[0] != 0);
		bt_ecg2.setSelected(analyze[1] != 0);
		bt_ecg3.setSelected(analyze[2] != 0);
		bt_ecg4.setSelected(analyze[3] != 0);
		bt_ecg5.setSelected(analyze[4] != 0);
		// The sixth button follows analyze[7], while its click shows Analyzes[5].
		bt_ecg6.setSelected(analyze[7] != 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_report_ecg1:
			this.ecgErrorType = 0;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg2:
			this.ecgErrorType = 1;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg3:
			this.ecgErrorType = 2;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg4:
			this.ecgErrorType = 3;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg5:
			this.ecgErrorType = 4;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg6:
			this.ecgErrorType = 5;
			showEcgProblemData();
			break;
		// Registered only on the dialog's cancel button, so ecgProblemDialog already exists when
		// this case runs.
		case R.id.button_more_cancel:
			ecgProblemDialog.dismiss();
			break;

		default:
			break;
		}

	}

	private void showEcgProblemData() {

		// The dialog and its two views are created once and cached; later calls only change the
		// texts.
		if (ecgProblemDialog == null) {
			ecgProblemDialog = TipsDialog.creatTipsDialog(ReportActivity.this, R.layout.dialog_ecg_error);
			bt_ecg_title = ecgProblemDialog.findViewById(R.id.button_ecg_errroe_title);
			tv_detail = ecgProblemDialog.findViewById(R.id.tv_ecg_error_detail);
			ecgProblemDialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
		}
		// Each ecgproblem entry needs the form title:detail. For "A:B:C" the title is A and the
		// detail is B.
		String[] ecgProblem = Analyzes[ecgErrorType].split(":");

		bt_ecg_title.setText(ecgProblem[0]);
		tv_detail.setText(ecgProblem[1]);
		ecgProblemDialog.show();

	}

	@Override
	public void rightOnclick() {
		// finish() closes the report, so going back from EcgActivityWatch does not return to it.
		Intent intent = new Intent(this, EcgActivityWatch.class);
		startActivity(intent);
		finish();
	}
}
