/*
 * Writes a bitmap as a PNG to the root of external storage, asks the media scanner to index it,
 * and returns the file's path or null. saveBitmap joins getExternalStoragePath with a
 * generateFileName timestamp, compresses into the stream, then broadcasts the file URI through the
 * given activity.
 */
package altitude.li.altitude.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

//保存图片到本地
public class BitmapSaver {
    //返回外部存储的文件夹路径
    public static String getExternalStoragePath() {
        String state = Environment.getExternalStorageState();
        File f = null;
        // 判断SDcard是否存在
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            f = Environment.getExternalStorageDirectory();
        }
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY rather than MEDIA_MOUNTED, so it is
        // handled like unmounted storage here.
        return f.toString();
    }

    //保存图片
    public static String saveBitmap(Activity a, Bitmap b) {
        FileOutputStream fos = null;
        try {
            // File name is a yy-MM-dd-HH-mm-ss timestamp, so two saves within the same second get the
            // same name. Unmounted storage has no path, and the throw here returns null.
            String path = getExternalStoragePath() + "/" + generateFileName();
            File f = new File(path);
            fos = new FileOutputStream(path);
            if (fos != null) {
                if(!f.exists()){
                    f.createNewFile();
                }
                // PNG is lossless, so the quality value 90 does not change the output.
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                // The scan broadcast lets the media store and gallery apps list the new file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(f);
                intent.setData(uri);
                a.sendBroadcast(intent);
                // For a file URI this is the same absolute path the stream wrote to.
                return uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the default time zone, a two-digit year and one-second resolution, then appends .png.
     */
    public static String generateFileName(){
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yy-MM-dd-HH-mm-ss");
        String fileName =  formatter.format(date) + ".png";
        return fileName;
    }
}
