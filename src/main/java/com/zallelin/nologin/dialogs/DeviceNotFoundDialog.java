package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zallelin.nologin.R;

/** Says that the chosen band could not be reached. */
public class DeviceNotFoundDialog extends Dialog {
	/**
	 * Sets its layout and hands its close button to the given Runnable.
	 */
	public DeviceNotFoundDialog(Context context, final Runnable close) {
		super(context);
		setContentView(R.layout.dialog_device_not_found);
		findViewById(R.id.dialog_bt_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog does not dismiss itself; the caller's Runnable decides what closing
				// does.
				close.run();
			}
		});
	}
}
