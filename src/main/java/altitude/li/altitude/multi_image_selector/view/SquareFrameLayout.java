/*
 * A FrameLayout that measures as usual, then replaces its measured height with its measured width,
 * so it is always square and the height spec it was given is overridden.
 */
package altitude.li.altitude.multi_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public  SquareFrameLayout(Context context){
        super(context);
    }
    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 让FrameLayout显示为正方形，这就是要设定的宽度和高度一致
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(),getMeasuredWidth());
    }
}
