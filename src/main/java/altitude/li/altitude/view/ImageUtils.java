package altitude.li.altitude.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

//图片工具类
public class ImageUtils {

    /**
     * Draws the view into a new bitmap of its size. A view that was never laid out, such as a
     * panel that is not attached to a window, is first measured at its natural size.
     */
    public static Bitmap captureView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Decodes the file, scaled down to fit the screen when it is larger. Returns null when the
     * file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(),
                (float) dm.heightPixels / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        bitmap.recycle();
        return scaled;
    }
}
