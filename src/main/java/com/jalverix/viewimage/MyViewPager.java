/*
 * Pager that lets a zoomed ImageViewTouch pan sideways before page swiping takes over. On a move,
 * the pager may intercept only when the image cannot scroll in the drag's direction, judged
 * against the x saved at touch-down.
 */
package com.jalverix.viewimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class MyViewPager extends ViewPager {

	private float oldX;
	private ImageViewTouch image;
	public MyViewPager(Context context) {
		super(context);
	}
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean result = false;
		float newX;

		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				oldX = ev.getX();
				
			// ACTION_DOWN has no break, so it falls through to here and the pager still receives
			// the down event it needs to track later drags.
			default:
				result = super.onInterceptTouchEvent(ev);
			break;			
			
			case MotionEvent.ACTION_MOVE:
				newX = ev.getX();

				if (newX >= oldX)
				{
					if (!image.canScroll(1))
						result = super.onInterceptTouchEvent(ev);
				}
				
				else
				{
					if (!image.canScroll(-1))
						result = super.onInterceptTouchEvent(ev);
				}
			break;
		}
		
		return result;
	}
	
	public void setImage(ImageViewTouch image)
	{
		this.image = image;
	}

}
