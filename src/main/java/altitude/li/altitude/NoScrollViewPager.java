/*
 * ViewPager whose finger swiping can be switched on and off with setScroll; swiping starts off.
 * Pages still change through setCurrentItem, and the one-argument form always jumps without
 * animation.
 */
package altitude.li.altitude;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 禁止/开启ViewPager滑动
     */
    private boolean scrollEnabled = false;

    public void setScroll(boolean scrollEnable){
        scrollEnabled = scrollEnable;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item,smoothScroll);
    }
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item,false);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, returning false never takes a gesture away from child views, so
        // they still receive taps and scrolls.
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When swiping is off, returning true consumes the event without passing it to ViewPager,
        // so no drag or fling moves the page.
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        }
        return true;
    }

}
