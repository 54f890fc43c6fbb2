/*
 * Checks ReportActivity's HRV report on ECG text files written into a temporary folder. ecg()
 * writes one sample per line with a single tall peak per beat, so only the spacing between peaks
 * varies. open() passes the file path in the "filepath" extra. problems() turns the selected state
 * of the six problem buttons into a string such as "--34--". The tests read back the heart rate,
 * the table rows, the advice text, the flagged problems, the problem dialogs and the error toasts.
 */
package com.zallelin.nologin;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HRV report of ECG files, at 50 samples a second. */
public class ReportTest extends AppTest {
	/**
	 * Button i is reported as digit i+1 by problems(), so this order fixes the meaning of each
	 * position in the expected strings.
	 */
	private static final int[] BUTTONS = {R.id.bt_report_ecg1, R.id.bt_report_ecg2, R.id.bt_report_ecg3, R.id.bt_report_ecg4,
			R.id.bt_report_ecg5, R.id.bt_report_ecg6};
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so files never carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A file of 25 beats, spaced by the given numbers of samples in turn. */
	private String ecg(int... spacing) throws IOException {
		File file = folder.newFile();
		try (FileWriter out = new FileWriter(file)) {
			// The spacings are used in turn: ecg(40, 42) writes beats of 40, 42, 40, … samples.
			for (int beat = 0; beat < 25; beat++) {
				for (int i = 0; i < spacing[beat % spacing.length]; i++) {
					// The sixth sample of each beat is 900 and the rest cycle through 0, 1 and 2,
					// so peaks lie exactly one spacing apart. A spacing of 5 or less writes no
					// peak at all.
					out.write(i == 5 ? "900\n" : (i % 3) + "\n");
				}
			}
		}
		return file.getPath();
	}

	private ReportActivity open(String path) {
		return Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("filepath", path)).setup().get();
	}

	private static String problems(ReportActivity activity) {
		// With only the first button selected the result is "1-----"; with none it is "------".
		StringBuilder selected = new StringBuilder();
		for (int i = 0; i < BUTTONS.length; i++) {
			selected.append(activity.findViewById(BUTTONS[i]).isSelected() ? i + 1 : "-");
		}
		return selected.toString();
	}

	@Test
	public void steadyFastAndIrregularRhythms() throws IOException {
		// Spacings of 40 and 42 average 41 samples, which is 820 ms at 50 samples a second. 60000
		// / 820 = 73.2, shown as "73", and the second row shows the interval, 820.
		ReportActivity activity = open(ecg(40, 42));
		assertEquals("73", ((TextView) activity.findViewById(R.id.bt_report_ecg_bpm)).getText().toString());
		ListView rows = activity.findViewById(R.id.lv_report);
		assertEquals(7, rows.getChildCount());
		assertEquals("73.8", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_report_value)).getText().toString());
		assertEquals("820", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_report_value)).getText().toString());
		assertEquals(activity.getString(R.string.report_tips_hrv_good),
				((TextView) activity.findViewById(R.id.tv_report_advice)).getText().toString());
		assertEquals("------", problems(activity));

		// Spacings of 24 and 26 average 25 samples, or 500 ms, which gives 120 bpm. This must add
		// the fast-rate advice and flag only the first problem.
		activity = open(ecg(24, 26));
		assertEquals("120", ((TextView) activity.findViewById(R.id.bt_report_ecg_bpm)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.tv_report_advice)).getText().toString()
				.endsWith(activity.getString(R.string.report_tips_hr_fast)));
		assertEquals("1-----", problems(activity));
		// Uneven spacing of 40, 25 and 60 samples flags problems 3 and 4. A long gap of 125
		// samples after every two beats of 50 flags all problems except the first.
		assertEquals("--34--", problems(open(ecg(40, 25, 60))));
		assertEquals("-23456", problems(open(ecg(50, 50, 125))));
	}

	@Test
	public void problemButtonShowsItsTitleAndDetail() throws IOException {
		ReportActivity activity = open(ecg(40, 42));
		// The title and detail shown in each dialog, joined by a colon, must equal that button's
		// entry in the ecgproblem array.
		String[] problems = activity.getResources().getStringArray(R.array.ecgproblem);
		for (int i = 0; i < BUTTONS.length; i++) {
			activity.findViewById(BUTTONS[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			String title = ((TextView) dialog.findViewById(R.id.button_ecg_errroe_title)).getText().toString();
			String detail = ((TextView) dialog.findViewById(R.id.tv_ecg_error_detail)).getText().toString();
			assertEquals(problems[i], title + ":" + detail);
			dialog.findViewById(R.id.button_more_cancel).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void missingOrUnreadableFileAndTheEcgScreen() throws IOException {
		// A path that does not exist must end in the not-exist toast rather than a report.
		ReportActivity activity = open(new File(folder.getRoot(), "none.txt").getPath());
		assertEquals(activity.getString(R.string.HRV_Report_fileisnotexist), ShadowToast.getTextOfLatestToast());
		// ecg(1) writes 25 lines of "0" with no peak, which must produce the error toast. The
		// first activity is still used afterwards for strings and the title button.
		open(ecg(1));
		assertEquals(activity.getString(R.string.HRV_Report_error), ShadowToast.getTextOfLatestToast());

		// The right title button must open the ECG screen and finish the report.
		activity.findViewById(R.id.bt_titleview_right).performClick();
		assertEquals(EcgActivityWatch.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
