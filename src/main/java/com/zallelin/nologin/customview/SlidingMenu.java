package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The main screen's frame: its first child is the content, its last the menu, drawn over the
 * content while it is open.
 */
public class SlidingMenu extends FrameLayout {
	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens the menu when it is closed, closes it when it is open. */
	public void toggle() {
		View menu = getChildAt(getChildCount() - 1);
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
