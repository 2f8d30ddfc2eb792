/*
 * Static screen helpers: dp to pixel conversion, stamping an overlay onto a corner or the bottom
 * centre of a bitmap, scaling a bitmap against given area sizes, formatting a coordinate in
 * degrees and minutes, colouring the status bar across API levels, and checking for a Chinese
 * locale. Each overlay helper works out a left and top offset and passes it to drawOverlay, which
 * draws into a new bitmap.
 */
package altitude.li.altitude.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.util.Locale;

//工具类
public class ScreenUtils {

    private static final int shadowColor=Color.parseColor("#20000000");

    //将dp转化为px
    public static int dp2px(Context context,float dp){
        final float scale=context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28px.
        return (int)(0.5f+dp*scale);
    }

    //将源覆盖到底部中心
    public static Bitmap overlayBottomCenter(Context c, Bitmap src, Bitmap overlay){
        // The context is not used here. Integer division centres the overlay: a 1080x1920 source
        // and 200x100 overlay give left 440, top 1820.
        int srcWidth=src.getWidth();
        int srcHeight=src.getHeight();
        int overlayWidth=overlay.getWidth();
        int overlayHeight=overlay.getHeight();
        Bitmap bitmap=drawOverlay(src,overlay,(srcWidth-overlayWidth)/2,srcHeight-overlayHeight);
        return bitmap;
    }

    public static Bitmap overlayBottomRight(Context c,Bitmap src,Bitmap overlay,int marginRight,int marginBottom){
        // Margins are in dp and converted here; an overlay larger than the source gets a negative
        // offset and the canvas clips it.
        int left=src.getWidth()-overlay.getWidth()-dp2px(c,marginRight);
        int top=src.getHeight()-overlay.getHeight()-dp2px(c,marginBottom);
        Bitmap bitmap=drawOverlay(src,overlay,left,top);
        return bitmap;
    }

    public static Bitmap overlayTopRight(Context c,Bitmap src,Bitmap overlay,int marginRight,int marginTop){
        int srcWidth=src.getWidth();
        int overlayWidth=overlay.getWidth();
        int left=srcWidth-overlayWidth-dp2px(c,marginRight);
        int top=dp2px(c,marginTop);
        Bitmap bitmap=drawOverlay(src,overlay,left,top);
        return bitmap;
    }

    public static Bitmap overlayBottomLeft(Context c,Bitmap src,Bitmap overlay,int marginLeft,int marginBottom){
        int left=dp2px(c,marginLeft);
        int top=src.getHeight()-overlay.getHeight()-dp2px(c,marginBottom);
        Bitmap bitmap=drawOverlay(src,overlay,left,top);
        return bitmap;
    }

    //缩放bitmap
    public static Bitmap scaleBitmap(Bitmap bitmap, int width,int height){
        // width and height are the area; when width is larger the bitmap is banded by its height
        // against height, otherwise by its width against width, and each band sets one factor for
        // both axes.
        float scaleW=0.7f;    //缩小0.7
        float scaleH=0.7f;
        int landscapeW=width;
        int landscapeH=height;
        int bitmapW=bitmap.getWidth();
        int bitmapH=bitmap.getHeight();
        if(landscapeW>landscapeH)
        {
            // Thresholds use integer division first; for a 1920x1080 area a 300x400 bitmap sits
            // between 360 and 540, so the factor is 1080*0.4/400 = 1.08.
            if(bitmapH<landscapeH/3)
            {
                // Below a third, a taller bitmap has its height brought to a third of the area
                // height, otherwise its width goes to a third of the area width.
                if(bitmapW<bitmapH)
                {
                    float t=(float)(landscapeH/3)/(float)bitmapH;
                    scaleH=t;
                    scaleW=t;
                }
                else{
                    scaleH = (float) (landscapeW/3)/(float) bitmapW;  //让图片放大
                    scaleW = scaleH;
                }
            }
            else if(bitmapH>=landscapeH/3&&bitmapH<landscapeH/2)
            {
                float t=(float)(landscapeH*0.4f)/(float)bitmapH;
                scaleH=t;
                scaleW=t;
            }
            else if(bitmapH>=landscapeH/2&&bitmapH<landscapeH)
            {
                float t=(float)(landscapeH*0.7f)/(float)bitmapH;
                if(t<0.5){
                    scaleH=0.7f;
                    scaleW=0.7f;
                }
                else {
                    scaleH=t;
                    scaleW=t;
                }
            }
            else
            {
                // A bitmap at least as tall as the area goes to half its height: 2160 tall in 1080
                // gives 540/2160 = 0.25.
                scaleH = (float) (landscapeH/2)/(float) bitmapH;  //让图片放大
                scaleW = scaleH;
            }
        }
        else
        {
            if(bitmapW<landscapeW/3)
            {
                // In portrait the small case crosses dimensions: 300x200 in 1080x1920 is wider
                // than tall, so its width goes to 1920/3 = 640, a factor of about 2.13.
                if(bitmapW<bitmapH)
                {
                    float t=(float)(landscapeW/3)/(float)bitmapH;
                    scaleH=t;
                    scaleW=t;
                }
                else{
                    scaleH = (float) (landscapeH/3)/(float) bitmapW;  //让图片放大
                    scaleW = scaleH;
                }
            }
            else if(bitmapW>=landscapeW/3&&bitmapW<landscapeW/2)
            {
                float t=(float)(landscapeW*0.4f)/(float)bitmapW;
                scaleH=t;
                scaleW=t;
            }
            else if(bitmapW>=landscapeW/2&&bitmapW<landscapeW)
            {
                float t=(float)(landscapeW*0.7f)/(float)bitmapW;
                if(t<0.5){
                    scaleH=0.7f;
                    scaleW=0.7f;
                }
                else {
                    scaleH=t;
                    scaleW=t;
                }
            }
            else
            {
                scaleH = (float) (landscapeW/2)/(float) bitmapW;  //让图片放大
                scaleW = scaleH;
            }
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        return Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
    }

    private static Bitmap drawOverlay(Bitmap src,Bitmap overlay,int left,int top){
        Bitmap resultImg=null;
        if(src!=null){
            // ARGB_8888 keeps the overlay's transparency; the source is copied at 0,0 and the
            // overlay drawn over it. A null source returns null.
            resultImg=Bitmap.createBitmap(src.getWidth(),src.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultImg);
            canvas.drawBitmap(src, 0, 0, null);
            canvas.drawBitmap(overlay,left,top,null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return resultImg;
    }

    //format 度数
    public static String formatCoordinate(double input){
        // Truncates to whole degrees and minutes without seconds: 39.75 gives 39°45′. Negative
        // input keeps the sign on both parts, so -39.75 gives -39°-45′. Minutes come from the
        // decimal value, so floating error drops none: 39.9 gives 39°54′.
        double degree=input;
        int dvalue=(int)degree;
        String result=String.valueOf(dvalue)+"°";
        // Building the BigDecimal from the string keeps 39.9 exact; built from the double it would
        // hold 39.8999…, giving 53.99… minutes and a result of 53.
        degree=new BigDecimal(String.valueOf(degree)).subtract(BigDecimal.valueOf(dvalue))
                .multiply(BigDecimal.valueOf(60)).doubleValue();
        result+=String.valueOf((int)degree)+"′";
        return result;
    }

    //设置透明状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static  void setTransparentStatusBar(Activity a) {
        // From Lollipop the layout flags let content extend behind both bars, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what makes the bar colours set below take effect;
        // KitKat only has the translucent status flag, and older versions are left as they are.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window =a.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    //设置状态栏颜色
    public static void setStatusBarColor(Activity a, int color) {
        // color is a colour resource id, not an ARGB value, since both branches resolve it as a
        // resource; on KitKat the bar is made translucent and the tint library draws the colour
        // behind it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            a.getWindow().setStatusBarColor(a.getResources().getColor(color));
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setTransparentStatusBar(a);
            com.readystatesoftware.systembartint.SystemBarTintManager tintHelper = new com.readystatesoftware.systembartint.SystemBarTintManager(a);
            tintHelper.setStatusBarTintEnabled(true);
            tintHelper.setStatusBarTintResource(color);
        }
    }

    //判断是不是汉语
    public static boolean isChinese(){
        String currentLanguage= Locale.getDefault().getLanguage();
        // Only the language code is compared, so every Chinese region and script returns true.
        return TextUtils.equals(currentLanguage,"zh");
    }

}
