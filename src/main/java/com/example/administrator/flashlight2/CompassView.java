package com.example.administrator.flashlight2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Displays a rotating compass image
 */
public class CompassView extends ImageView{
	
	float rotation = 0.0f;
	private Drawable drawable = null;
	
	public CompassView(Context context) {
		super(context);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public CompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);				
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// Fetched on first draw and sized to the view on every draw, so an image set before layout
		// fills the view once layout has given it a size.
		if (drawable == null) {
			drawable = this.getDrawable();
		}
		drawable.setBounds(0, 0, getWidth(), getHeight());
		canvas.save();
		// Rotates about the view centre by rotation degrees; save/restore keeps the turn from
		// affecting anything drawn later on this canvas.
		canvas.rotate(rotation, getWidth()/2,  getHeight()/2);
		drawable.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Sets the compass image to a resource
	 * @param resource the drawable resource Id
	 */
	public final void setCompassImage(int resource) {
		setImageResource(resource);
		drawable = this.getDrawable();
		drawable.setBounds(0, 0, getWidth(), getHeight());
	}

}
