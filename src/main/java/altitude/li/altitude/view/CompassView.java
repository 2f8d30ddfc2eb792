/*
 * An image view that draws its drawable rotated by the last angle passed to setAzimuth, in degrees
 * clockwise about the view's centre. Each call stores the angle and invalidates; onDraw applies
 * the rotation inside save and restore so later drawing on the canvas is not rotated.
 */
package altitude.li.altitude.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CompassView extends AppCompatImageView {
    private float azimuth = 0f;                             //初始不旋转
    private Drawable arrowDrawable = null;

    public CompassView(Context context) {
        super(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAzimuth(float angle) {
        azimuth = angle;
        invalidate();                                       //重绘图片
    }

    //重写该方法在绘制时进行旋转
    @Override
    protected void onDraw(Canvas canvas) {
        if (arrowDrawable == null) {
            // The drawable and its bounds are fixed at the first draw, using the view's size at
            // that moment.
            arrowDrawable = getDrawable();
            arrowDrawable.setBounds(0, 0, getWidth(), getHeight()); //设置绘制范围
        }
        canvas.save();
        canvas.rotate(azimuth, getWidth() / 2, getHeight() / 2);
        arrowDrawable.draw(canvas);
        canvas.restore();
    }
}
