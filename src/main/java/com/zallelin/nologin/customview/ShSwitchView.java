package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch that draws itself: a track, green when on, grey when off and pale when
 * disabled, with a white knob at the side of its state. A tap toggles it while it is enabled. The
 * listener is told of every change, by tap or by setOn.
 */
public class ShSwitchView extends View {
	private boolean isOn;
	private OnSwitchStateChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean on) {
		setOn(on, true);
	}

	/** The knob is drawn at its new side at once, animate or not. */
	public void setOn(boolean on, boolean animate) {
		if (isOn == on) {
			return;
		}
		isOn = on;
		invalidate();
		if (listener != null) {
			listener.onSwitchStateChange(on);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return isEnabled();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (isEnabled()) {
			setOn(!isOn);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(!isEnabled() ? Color.parseColor("#DDDDDD") : isOn ? Color.parseColor("#4CD964") : Color.parseColor("#9E9E9E"));
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isOn ? getWidth() - radius : radius, radius, radius - 3, paint);
	}
}
