/*
 * Vertical slide switch that draws a background bitmap with a slider bitmap whose vertical offset
 * shows the state. The view handles its own touches: a tap toggles the switch, and a drag moves
 * the slider and sets the state from where the finger lifts. Listeners are told only on ACTION_UP,
 * and only when the state changed. The view sizes itself to the background bitmap.
 */
package com.example.administrator.flashlight2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fenvaro.app.tools.flashlight.R;

import java.util.ArrayList;

public class MySwitchButton extends View implements View.OnTouchListener {

	public interface OnSwitchStateListener {
		void onSwitchStateChanged(boolean isOn);
	}

	/**
	 * Y of the latest touch event in view pixels; it positions the slider while dragging.
	 */
	private float lastY;
	/**
	 * Becomes true once two successive touch events differ by more than 16 pixels in y.
	 */
	private boolean isUserDragged = false;
	private boolean isSwitchOn = false;
	private Bitmap backgroundBitmap;
	private Bitmap backgroundBitmap_test;
	private Bitmap sliderBitmap;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint();
	/**
	 * setOnSwitchStateListener adds to this list, so every listener ever added is called.
	 */
	private ArrayList<OnSwitchStateListener> listeners;

	public MySwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		listeners = new ArrayList<OnSwitchStateListener>();
		
		int main_background = R.drawable.icon_off_normal_bg2;
		int main_slider = R.drawable.icon_on_normal_on;
		loadBitmaps(main_background, main_slider);
	}

    /**
     * The background comes from the fixed off-background resource and is decoded only while still
     * null; the slider is decoded from sliderId on every call.
     */
    public final void loadBitmaps(int backgroundId, int sliderId) {
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_off_normal_bg2);
        }
		
		if (backgroundBitmap == null) {
            backgroundBitmap_test = BitmapFactory.decodeResource(getResources(), R.drawable.icon_off_normal_bg2);
        }

        sliderBitmap = BitmapFactory.decodeResource(getResources(), sliderId);
        invalidate();
    }


	public void setSliderImage(int resId) {
		sliderBitmap = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	/**
	 * Redraws only, and listeners are not called.
	 */
	public void setSwitchState(boolean isOn) {
		this.isSwitchOn = isOn;
		this.invalidate();
	}

	public boolean getSwitchState() {
		return isSwitchOn;
	}

	public void setOnSwitchStateListener(OnSwitchStateListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float backgroundDistance = 0f;
		float slipDistance = 0f;
		// Uses the system display density, not this view's resources.
		Resources res = Resources.getSystem();
		float density = res.getDisplayMetrics().density;
		backgroundDistance = 7 * density;

        canvas.drawBitmap(backgroundBitmap, matrix, paint);

        if (isUserDragged) {
            // Centres the slider on the finger, clamped to the track. With a background 200 px
            // tall and a slider 80 px tall, lastY 170 (past 160) gives 120, lastY 100 gives 60,
            // and lastY 20 gives −20, clamped to 0.
            if (lastY > (backgroundBitmap.getHeight() - sliderBitmap.getHeight()/2)) {
                slipDistance = backgroundBitmap.getHeight() - sliderBitmap.getHeight();
            } else {
                slipDistance = lastY - sliderBitmap.getHeight()/2;
            }

            if (slipDistance < 0) {
                slipDistance = 0;
            }
        } else {
            if (isSwitchOn) {
                slipDistance = backgroundBitmap.getHeight() - sliderBitmap.getHeight();
            } else {
                slipDistance = 0;
            }
        }

        // Floor of 7 dp: at density 2, an offset of 0 becomes 14.
        slipDistance = Math.max(backgroundDistance, slipDistance);
        canvas.drawBitmap(sliderBitmap, 0, slipDistance, paint);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs, so the background bitmap must already be decoded.
		setMeasuredDimension(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isUserDragged = false;
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(lastY - event.getY()) > 16) {
				isUserDragged = true;
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			boolean lastSwitchState = isSwitchOn;
			if (isUserDragged) {
				// slide
                isSwitchOn = event.getY() > backgroundBitmap.getHeight()/2;
			} else {
				isSwitchOn = !isSwitchOn;
			}
			isUserDragged = false;
			// Listeners hear only real changes, so a drag released on the same side does not
			// notify.
			if (lastSwitchState != isSwitchOn && listeners.size() > 0) {
				for (OnSwitchStateListener listener : listeners) {
					listener.onSwitchStateChanged(isSwitchOn);
				}
			}
			break;
		}
		invalidate();
		// Consumes every event, so MOVE and UP events keep arriving after DOWN.
		return true;
	}

}
