package com.master.booster.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager{
    public CustomViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    PointF downPoint = new PointF();
    PointF lastPoint = new PointF();

    //getX/Y, return the distance form the left/Top border of the viewGroup to finger, RawX/Y return the the distance form the left/top border of the screen (phone) to finger)

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastPoint.x = event.getX();
        lastPoint.y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN  ) {//record the distance pressed by finger.
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            //once touching, disable the parent view from capturing the motion event..
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(event);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // 返回true,始终拦截触摸事件，交由自身处理
        return true;
    }
}
