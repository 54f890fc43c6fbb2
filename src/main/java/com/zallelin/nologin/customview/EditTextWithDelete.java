/*
 * Keeps a clear mark in the end compound-drawable slot in step with focus and text: the
 * constructor registers the view as its own TextWatcher, and both afterTextChanged and
 * onFocusChanged call updateDeleteMark. A release over the mark clears the text, which in turn
 * hides the mark through the watcher. An optional listener gets each focus change after the mark
 * is updated.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallelin.nologin.R;

/**
 * An EditText with a clear mark at its end, shown while it has focus and text; a tap on the mark
 * empties it. The focus listener is told of each focus change.
 */
public class EditTextWithDelete extends AppCompatEditText implements TextWatcher {
	private Drawable deleteMark;
	private onMyFocusChangeListener focusChangeListener;

	public interface onMyFocusChangeListener {
		void onFocusChange(boolean hasFocus, View v);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		deleteMark = getResources().getDrawable(R.drawable.edit_delete);
		// setCompoundDrawables draws a drawable at its own bounds, so without these the mark would
		// have no size.
		deleteMark.setBounds(0, 0, deleteMark.getIntrinsicWidth(), deleteMark.getIntrinsicHeight());
		addTextChangedListener(this);
		// A new view has no focus yet, so the mark starts hidden.
		updateDeleteMark();
	}

	public void setFocusChangeListener(onMyFocusChangeListener listener) {
		focusChangeListener = listener;
	}

	private void updateDeleteMark() {
		boolean show = hasFocus() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Only the end slot changes; the start, top and bottom drawables are kept.
		setCompoundDrawables(drawables[0], drawables[1], show ? deleteMark : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the strip at the right edge as wide as the total right padding, which
		// takes in the mark; with width 400 and padding 60, a release at x 340 or more clears. The
		// slot check limits this to while the mark shows.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			// Emptying the text fires afterTextChanged, which hides the mark; returning true keeps
			// this release from the default handling.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// The mark is updated before the listener hears of the change.
		updateDeleteMark();
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(focused, this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateDeleteMark();
	}
}
