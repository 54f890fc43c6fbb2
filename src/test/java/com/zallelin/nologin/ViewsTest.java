/*
 * Tests views and helpers directly, using a LoginActivity as their context. font() builds an
 * attribute set that carries fontType, so the font views are constructed as if inflated from XML.
 * HistoryTopText is drawn into Canvas subclasses that record each drawText call and its paint
 * color. HelpAdapter rows are laid out in an ExpandableListView. ShareDialog buttons are clicked
 * and the chooser intents they start are read. DateUtil.AlarmTime is tried at three hours of the
 * same day.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zallelin.nologin.adapter.HelpAdapter;
import com.zallelin.nologin.customview.FontButton;
import com.zallelin.nologin.customview.FontEditText;
import com.zallelin.nologin.customview.FontTextView;
import com.zallelin.nologin.customview.HistoryTopText;
import com.zallelin.nologin.customview.ShareDialog;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The views and helpers that no screen uses yet. */
public class ViewsTest extends AppTest {
	/**
	 * JUnit 4 makes a new instance for each test method, so every test gets its own freshly set up
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

	private AttributeSet font(String name) {
		// Sets only fontType; every other attribute keeps the view's default.
		return Robolectric.buildAttributeSet().addAttribute(R.attr.fontType, name).build();
	}

	@Test
	public void fontViewsTakeTheNamedTypeface() {
		// "Trade" with a capital letter is expected to match no name and give the same typeface as
		// a FontButton built without attributes, so the names must match case for case.
		TextView[] views = {new FontButton(activity, font("trade")), new FontEditText(activity, font("marshmallow")),
				new FontTextView(activity, font("med")), new FontButton(activity, font("Trade"))};
		Typeface[] typefaces = {MyApplication.typeface_trade, MyApplication.typeface_marshmallow, MyApplication.typeface_med,
				new FontButton(activity).getTypeface()};
		for (int i = 0; i < views.length; i++) {
			views[i].measure(0, 0);
			assertEquals(typefaces[i], views[i].getTypeface());
		}
	}

	@Test
	public void historyTopTextMarksTheCurrentDay() {
		HistoryTopText view = new HistoryTopText(activity, Robolectric.buildAttributeSet().build());
		// The week built around the chosen day is passed with that day's key and the ACTIVITY
		// type, so that day should be the highlighted one.
		String[] week = DateUtil.getTodayWeek(new GregorianCalendar(2024, Calendar.JANUARY, 10).getTimeInMillis());
		view.setText(week, "24-01-10", HistoryTopText.ACTIVITY);
		final List<String> drawn = new ArrayList<String>();
		// The recording canvas appends "*" to any text whose paint differs from the normal
		// OTA_button_textcolor, so highlighted labels can be read from the result.
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text + (paint.getColor() == activity.getResources().getColor(R.color.OTA_button_textcolor) ? "" : "*"));
			}
		};
		view.draw(canvas);
		// Seven days, each with a date label and a weekday label, give 14 texts; only the chosen
		// day's pair is marked.
		assertEquals("[01.08, Mon, 01.09, Tue, 01.10*, Wed*, 01.11, Thu, 01.12, Fri, 01.13, Sat, 01.14, Sun]", drawn.toString());
		assertTrue(drawn.size() == 14);

		// changeDate(0) moves the highlight to the first day, and SLEEP switches the highlight to
		// the sleep chart color.
		view.changeDate(0);
		view.changeType(HistoryTopText.SLEEP);
		drawn.clear();
		view.draw(canvas);
		assertEquals("01.08*", drawn.get(0));
		int sleep = activity.getResources().getColor(R.color.history_sleep_chart_checked);
		final int[] first = new int[1];
		// A second canvas keeps only the first color it sees, which must be the sleep highlight
		// color of the first day's label.
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (first[0] == 0) {
					first[0] = paint.getColor();
				}
			}
		});
		assertEquals(sleep, first[0]);
	}

	@Test
	public void helpAdapterShowsEachTitleWithItsTextAndMarksOne() {
		HelpAdapter adapter = new HelpAdapter(activity, new String[]{"Pairing", "Charging"}, new String[]{"Hold it close.", "Use the clip."});
		ExpandableListView list = new ExpandableListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Expanding group 1 adds its one child row below both titles, giving three rows: the two
		// titles and then "Use the clip.".
		list.expandGroup(1);
		// Marking group 1 must draw its title in opaque black and leave the other title grey,
		// 0xff666666.
		adapter.setCheckItem(1);
		list.measure(0, 0);
		// The ListView creates its row views only once it is measured and laid out, so
		// getChildCount is read after layout.
		list.layout(0, 0, 320, 480);
		assertEquals(3, list.getChildCount());
		String[] texts = {"Pairing", "Charging", "Use the clip."};
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], ((TextView) list.getChildAt(i)).getText().toString());
		}
		assertEquals(0xff666666, ((TextView) list.getChildAt(0)).getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) list.getChildAt(1)).getCurrentTextColor());
	}

	@Test
	public void shareDialogSharesTheFileAndTellsTheListener() {
		// told[0] counts successes and told[1] counts cancels reported to the listener.
		final int[] told = new int[2];
		ShareDialog dialog = new ShareDialog(activity, 0, new ShareDialog.shareFinishListener() {
			@Override
			public void shareCancel() {
				told[1]++;
			}

			@Override
			public void shareSuccess() {
				told[0]++;
			}
		});
		dialog.show();
		// The Email button must start a chooser around a PNG share whose stream is the file URI
		// built from the path.
		dialog.setShotPath("/sdcard/shot.png");
		dialog.findViewById(R.id.button_share_Email).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		assertEquals(Uri.parse("file:///sdcard/shot.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));

		dialog.setShotPath("/sdcard/day.csv");
		dialog.setCsvShare(true);
		// In CSV mode the share type is expected to follow the MIME type the retriever reports for
		// the path, here text/csv, and the dialog stays open after sharing.
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/day.csv", MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "text/csv");
		dialog.findViewById(R.id.button_share_whatsApp).performClick();
		share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/csv", share.getType());
		assertTrue(dialog.isShowing());

		// The QQ button must close the dialog. By then the listener must have heard two successes
		// and one cancel.
		dialog.findViewById(R.id.button_share_qq).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, told[0]);
		assertEquals(1, told[1]);
	}

	@Test
	public void alarmTimeIsOneOfTheListedHours() {
		// Of the three hours tried, only 9:30 counts as an alarm time; 13:00 and 7:00 do not.
		Calendar calendar = new GregorianCalendar(2024, Calendar.JANUARY, 10, 9, 30);
		assertTrue(DateUtil.AlarmTime(calendar.getTime(), activity));
		calendar.set(Calendar.HOUR_OF_DAY, 13);
		assertFalse(DateUtil.AlarmTime(calendar.getTime(), activity));
		calendar.set(Calendar.HOUR_OF_DAY, 7);
		assertFalse(DateUtil.AlarmTime(calendar.getTime(), activity));
	}
}
