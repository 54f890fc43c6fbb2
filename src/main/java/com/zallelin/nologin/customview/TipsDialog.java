/*
 * Wraps Dialog so a layout resource is set in one call; creatTipsDialog builds the dialog and sets
 * the layout, leaving showing it to the caller.
 */
package com.zallelin.nologin.customview;

import android.app.Dialog;
import android.content.Context;

/** A dialog that shows a layout. */
public class TipsDialog extends Dialog {
	public TipsDialog(Context context) {
		super(context);
	}

	public static TipsDialog creatTipsDialog(Context context, int layout) {
		TipsDialog dialog = new TipsDialog(context);
		dialog.setContentView(layout);
		return dialog;
	}
}
