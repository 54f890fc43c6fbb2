/*
 * Gives an edit text the same attribute-driven font as FontButton: the name is read in the
 * attribute constructors and mapped to a MyApplication typeface during onMeasure. Unlike
 * FontButton, the second measure pass runs only when a font name was set; with none, the first
 * pass alone sets the size.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zallelin.nologin.R;
import com.zallelin.nologin.service.MyApplication;

/**
 * Same font selection as FontButton, read from the FontEditText styleable. Only the exact FONT_
 * names change the typeface.
 */
public class FontEditText extends AppCompatEditText {
	public static final String FONT_TRADE = "trade";
	public static final String FONT_TRADE_BOLD = "tradeBold";
	public static final String FONT_BOY = "boy";
	public static final String FONT_BLD = "bld";
	public static final String FONT_MED = "med";
	public static final String FONT_REG = "reg";
	public static final String FONT_MARSHMALLOW = "marshmallow";
	/**
	 * Null when the attribute is absent or no attributes were given, in which case no typeface is
	 * applied.
	 */
	String typeface;

	public FontEditText(Context context) {
		super(context);
	}

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.FontEditText);
		typeface = ta.getString(R.styleable.FontEditText_fontType);
		// Recycled once the name is read; the TypedArray must not be used after this.
		ta.recycle();
	}

	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.FontEditText);
		typeface = ta.getString(R.styleable.FontEditText_fontType);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass uses whatever typeface was set before this call.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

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

			// Re-measured so the size follows the typeface just set; a name matching none of the
			// FONT_ values still triggers this pass.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}




}
