/*
 * Applies one of several app-wide typefaces to a text view by name. The two attribute-taking
 * constructors read the name once from the fontType layout attribute. On each measure pass the
 * name is mapped to a typeface held in static fields of MyApplication, and normal measurement then
 * runs.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zallelin.nologin.R;
import com.zallelin.nologin.service.MyApplication;

public class FontTextView extends AppCompatTextView {
    public static final String FONT_TRADE = "trade";
    public static final String FONT_TRADE_BOLD = "tradeBold";
    public static final String FONT_BOY = "boy";
    public static final String FONT_BLD = "bld";
    public static final String FONT_MED = "med";
    public static final String FONT_REG = "reg";
    public static final String FONT_MARSHMALLOW = "marshmallow";

    /**
     * Holds the font name from the layout attribute. It stays null when the view is built with the
     * context-only constructor or when the attribute is absent, and the inherited typeface then
     * stays in place.
     */
    String typeface;

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The fontType attribute holds the font name; it takes effect only if it equals one of
        // the FONT constants.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        typeface = ta.getString(R.styleable.FontTextView_fontType);
        ta.recycle();
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Does the same lookup as the two-argument constructor, after the attribute set and
        // default style are passed to the superclass.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        typeface = ta.getString(R.styleable.FontTextView_fontType);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // With a null or empty name, the view measures with its current typeface and skips the
        // lookup.
        if (TextUtils.isEmpty(typeface)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The typeface is set before super.onMeasure so that text width and height use the chosen
        // font's metrics. A name matching no constant falls through with no change. This runs on
        // every measure pass, so a typeface set from code is replaced again whenever the name
        // matches.
        if (typeface.equals(FONT_TRADE)) {
            setTypeface(MyApplication.typeface_trade);
        } else if (typeface.equals(FONT_TRADE_BOLD)) {
            setTypeface(MyApplication.typeface_tradeBold);
        } else if (typeface.equals(FONT_BOY)) {
            setTypeface(MyApplication.typeface_boy);
        } else if (typeface.equals(FONT_BLD)) {
            setTypeface(MyApplication.typeface_bld);
        } else if (typeface.equals(FONT_MED)) {
            setTypeface(MyApplication.typeface_med);
        } else if (typeface.equals(FONT_REG)) {
            setTypeface(MyApplication.typeface_reg);
        } else if (typeface.equals(FONT_MARSHMALLOW)) {
            setTypeface(MyApplication.typeface_marshmallow);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
