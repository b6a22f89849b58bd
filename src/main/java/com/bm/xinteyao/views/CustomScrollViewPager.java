/*
 * Lets a ViewPager inside a scrolling parent keep horizontal swipes while handing mostly vertical
 * drags to the parent. The constructors read the device touch slop. dispatchTouchEvent records
 * where a touch starts, and on each move it compares the offsets from that point to decide whether
 * the parent may intercept. It then passes the event to normal ViewPager handling.
 */
package com.bm.xinteyao.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomScrollViewPager extends ViewPager{
	
	 /**
	  * Minimum vertical distance, in pixels, a drag that is not mainly horizontal must cover
	  * before the parent may intercept.
	  */
	 private int mTouchSlop = 0;
	 /**
	  * Updated only on down and up, so every move is measured from where the gesture began, not
	  * from the previous move.
	  */
	 private float mLastionMotionX = 0;
	 private float mLastionMotionY = 0;

	public CustomScrollViewPager(Context context) {
		super(context);
		 mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public CustomScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		 mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

        float x = ev.getX();  
        float y = ev.getY();  
        switch (ev.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                this.getParent().requestDisallowInterceptTouchEvent(true);    
                mLastionMotionX = x;  
                mLastionMotionY = y;  
                break;  
              
            case MotionEvent.ACTION_UP:  
                this.getParent().requestDisallowInterceptTouchEvent(true);               
                mLastionMotionX = x;  
                mLastionMotionY = y;  
                break;  
              
            case MotionEvent.ACTION_MOVE:  
                // Example: down at (100,100) and a move to (60,110) give detaX 40 and detaY -10,
                // so horizontal wins and the pager keeps the gesture.
                float detaX = mLastionMotionX - x;  
                float detaY = mLastionMotionY - y;  
                if (Math.abs(detaX) > Math.abs(detaY)) {  
                    //横向拖动为主时，由自身处理滑动
                    this.getParent().requestDisallowInterceptTouchEvent(true);  
                } else if (Math.abs(detaY) >= mTouchSlop) {  
                    //纵向拖动值不小于mTouchSlop值时，交给父控件处理
                    this.getParent()  
                        .requestDisallowInterceptTouchEvent(false);  
                }else{
					this.getParent()  
						.requestDisallowInterceptTouchEvent(true);	
				}
                break;  
            default:  
                break;  
        }  
        // Runs whichever branch was taken, so paging still works while only the parent's intercept
        // permission changes.
        return super.dispatchTouchEvent(ev);  
	}   
}
