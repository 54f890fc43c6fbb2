/*
 * Draws a two-row header of seven day columns, with one column highlighted: a label from an array
 * passed in by the caller, above a weekday name from resources. setText supplies the labels and
 * picks the highlighted index by matching a string. changeDate moves the highlight by index, and
 * changeType switches the highlight color between the activity and sleep colors. Each of these
 * posts a redraw.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zallelin.nologin.R;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ScreenUtils;

import lecho.lib.hellocharts.util.ChartUtils;

public class HistoryTopText extends View {
    private TextPaint txtPaint;
    private int width;
    private String[] text;
    private int textSize;
    private int height;
    private int dividerWidth;
    private String[] weekString;
    /**
     * Index of the highlighted column. It starts at 0 and keeps its last value when setText finds
     * no matching entry.
     */
    private int currentDay;
    /**
     * ACTIVITY selects the activity highlight color; any other value, SLEEP included, selects the
     * sleep color.
     */
    private int showType;
    public static final int ACTIVITY = 0;
    public static final int SLEEP = 1;

    public HistoryTopText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        width = ScreenUtils.getScreenWidth(context);
        initPaint();
    }

    private void initPaint() {
        txtPaint = new TextPaint();
        txtPaint.setTextSize(textSize);
        txtPaint.setAntiAlias(true);
        txtPaint.setTypeface(MyApplication.typeface_med);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setColor(getResources().getColor(R.color.Home_charttext_color));
    }

    /**
     * Only this constructor loads the weekday names, the placeholder label array and the sizes.
     * textSize is set before initPaint so the paint gets 12sp converted to pixels.
     */
    public HistoryTopText(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = ScreenUtils.getScreenWidth(context);
        text = context.getResources().getStringArray(R.array.weekarray_history);
        weekString = new String[8];
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        textSize = ChartUtils.sp2px(displayMetrics.scaledDensity, 12);
        dividerWidth = ScreenUtils.dip2px(context, 5);
        height = ScreenUtils.dip2px(context, 25);
        initPaint();
    }

    public HistoryTopText(Context context) {
        super(context);
        width = ScreenUtils.getScreenWidth(context);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Columns sit at x = width/8 * (i+1), with the integer division done first. For a width of
        // 1080 that gives 135, 270 ... 945, leaving an eighth of the width free at each edge.
        // Center alignment puts each label's middle on that x.
        for (int i = 0; i < 7; i++) {

            if (i != currentDay) {
                txtPaint.setColor(getResources().getColor(R.color.OTA_button_textcolor));
            } else {
                if (showType == ACTIVITY) {
                    txtPaint.setColor(getResources().getColor(R.color.history_activity_chart_checked));
                } else {
                    txtPaint.setColor(getResources().getColor(R.color.history_sleep_chart_checked));
                }
            }
            // Every '-' in the label becomes '.' and the first three characters are dropped. So
            // each entry needs at least three characters, and weekString needs at least seven
            // entries.
            canvas.drawText(weekString[i].replace("-", ".").substring(3), width / 8 * (i + 1), height, txtPaint);
            // The weekday row sits one text height plus the divider below the first baseline. It
            // reads text[i + 1], so the resource array needs at least eight entries and its first
            // entry is never drawn.
            canvas.drawText(text[i + 1], width / 8 * (i + 1), height + dividerWidth + textSize, txtPaint);
        }
    }

    public void setText(String[] weekString, String currentDay, int type) {
        this.weekString = weekString;
        // When several entries match, the last one wins. The caller's array is kept as the field,
        // not copied.
        for (int i = 0; i < weekString.length; i++) {
            String s = weekString[i];
            if (s.equals(currentDay)) {
                this.currentDay = i;
            }
        }
        this.showType = type;
        // postInvalidate lets callers off the UI thread request the redraw.
        postInvalidate();
    }

    public void changeType(int type) {
        this.showType = type;
        postInvalidate();
    }

    public void changeDate(int position)
    {
        this.currentDay=position;
        postInvalidate();
    }
}
