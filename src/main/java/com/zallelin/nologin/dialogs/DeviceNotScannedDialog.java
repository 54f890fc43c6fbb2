package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zallelin.nologin.R;

/** Says that no band was found, and offers to scan again, skip the binding or close. */
public class DeviceNotScannedDialog extends Dialog {
	/**
	 * Sets its layout and wires each of three buttons to one of the given Runnables, run without a
	 * null check, so all three must be given.
	 */
	public DeviceNotScannedDialog(Context context, final Runnable refresh, final Runnable skip, final Runnable close) {
		super(context);
		setContentView(R.layout.dialog_device_not_scanned);
		findViewById(R.id.dialog_bt_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// None of the buttons dismisses the dialog itself; each only runs its Runnable.
				refresh.run();
			}
		});
		findViewById(R.id.dialog_bt_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip.run();
			}
		});
		findViewById(R.id.dialog_bt_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close.run();
			}
		});
	}
}
