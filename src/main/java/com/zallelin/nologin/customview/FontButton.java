/*
 * Provides a button that takes one of the application's shared typefaces from a layout attribute.
 * Both attribute constructors read the font name once. On each measure pass onMeasure maps that
 * name to a MyApplication typeface and then measures again. The Context-only constructor reads no
 * attribute, so that button keeps its default font.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zallelin.nologin.R;
import com.zallelin.nologin.service.MyApplication;

/**
 * Button whose font comes from the fontType attribute of the FontButton styleable. The value must
 * equal one of the FONT_ names exactly, case included. Any other value, or none, keeps the
 * default typeface.
 */
public class FontButton extends AppCompatButton {
	public static final String FONT_TRADE = "trade";
	public static final String FONT_TRADE_BOLD = "tradeBold";
	public static final String FONT_BOY = "boy";
	public static final String FONT_BLD = "bld";
	public static final String FONT_MED = "med";
	public static final String FONT_REG = "reg";
	public static final String FONT_MARSHMALLOW = "marshmallow";
	/**
	 * Font name from the layout; null when the attribute is absent or no attributes were given.
	 */
	String typeface;

	public FontButton(Context context) {
		super(context);
	}

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.FontButton);
		typeface = ta.getString(R.styleable.FontButton_fontType);
		// The TypedArray is recycled as soon as the name is read and must not be used after this.
		ta.recycle();
	}

	public FontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.FontButton);
		typeface = ta.getString(R.styleable.FontButton_fontType);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The lookup runs on every measure pass, so each pass sets the typeface again.
		if (!TextUtils.isEmpty(typeface)) {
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
		}

		// Measuring again lets the size follow the metrics of the typeface just set, since the
		// first pass used the earlier one.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only delegates to the parent.
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
