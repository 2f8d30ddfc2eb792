/*
 * Screen shown after a map image is captured. It takes the bitmap from
 * Watermarking.sharedDrawable, saves it through BitmapSaver as soon as write permission is
 * available, and sets a hint text when the save returns a path. Its buttons go back, open
 * PreviewActivity with the same bitmap, share the saved file through a chooser, or open
 * MapViewActivity. It keeps no saved flag, so every onCreate attempts a fresh save. Banner ads go
 * into the container it returns to BannerActivity.
 */
package altitude.li.altitude;

import altitude.li.altitude.view.BitmapSaver;
import altitude.li.altitude.view.ScreenUtils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lafonapps.common.activity.BannerActivity;
import com.pauloq.altitude.R;

import java.io.File;

public class SavedMapImageView extends BannerActivity implements View.OnClickListener {
    /**
     * Null until saveImage gets a path from BitmapSaver; sharing does nothing while it is null.
     */
    private String savedPath;
    private Bitmap bitmap;
    private TextView savedHint;
    private FrameLayout bannerContainer;
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapimageviewsave);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ScreenUtils.setStatusBarColor(this, R.color.colorblack);
        findViewById(R.id.backditu).setOnClickListener(this);
        findViewById(R.id.chakanzhaopian).setOnClickListener(this);
        findViewById(R.id.fenxiangaa).setOnClickListener(this);
        findViewById(R.id.fanhuishouye).setOnClickListener(this);
        savedHint = findViewById(R.id.isbaocunchenggong);
        // The bitmap must be loaded first, since checkStoragePermission may call saveImage right
        // away.
        loadBitmap();
        checkStoragePermission();
    }

    private void checkStoragePermission(){
        try {
            // Only write permission is checked, but both storage permissions are requested under
            // code 1, which onRequestPermissionsResult matches.
            int hasWRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,PERMISSIONS,1);
            } else{
                saveImage();
            }

        } catch (Exception e) {
            // Exceptions are printed and swallowed, which leaves savedPath null, so the share
            // button stays inert.
            e.printStackTrace();

        }
    }

    private void loadBitmap(){
        Drawable drawable= Watermarking.sharedDrawable;
        // Requires the shared drawable to be a non-null BitmapDrawable; otherwise the cast or
        // getBitmap throws during onCreate.
        bitmap=((BitmapDrawable)drawable).getBitmap();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the request in checkStoragePermission. Only the first result,
        // READ_EXTERNAL_STORAGE, is examined; an interrupted request delivers none.
        if (requestCode == 1 && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    }
                } else{
                    // Saving when the first result is granted takes the same path as the direct
                    // save in checkStoragePermission.
                    saveImage();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backditu:
                finish();
                break;
            case R.id.chakanzhaopian:
                try{
                    Intent intent=new Intent(this,PreviewActivity.class);

                    // PreviewActivity reads its image from this static field, so the field is set
                    // before startActivity. When permission is held, PreviewActivity passes the
                    // same bitmap to BitmapSaver.saveBitmap again in its own onCreate.
                    PreviewActivity.bitmap=bitmap;
                    this.startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case R.id.fenxiangaa:
                // savedPath is null when permission was refused or the save returned no path, and
                // then the click does nothing.
                if(savedPath!=null) {
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                    File file = new File(savedPath);
                    // From Android N a file Uri may not be handed to another app, so a
                    // FileProvider content Uri with a read grant is sent. Older versions send the
                    // plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //设置一次性授权
                        share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                        share_intent.setDataAndType(contentUri, "image/*");
                        share_intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    } else {
                        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        share_intent.setType("image/*");
                    }
                    share_intent = Intent.createChooser(share_intent, "");
                    startActivity(share_intent);
                }
                break;
            case R.id.fanhuishouye:
                // Starts the map screen on top instead of finishing this one.
                this.startActivity(new Intent(this,MapViewActivity.class));
                break;
            default:
                break;
        }
    }
    private void saveImage(){
        savedPath=BitmapSaver.saveBitmap(this,bitmap);
        // The hint changes only when a path came back; otherwise it keeps the text from the
        // layout.
        if(savedPath!=null){
            savedHint.setText(R.string.saveimage);
        }
    }
    @Override
    protected ViewGroup getBannerContainer() {
        if (null == bannerContainer) {
            // Looked up on first use and cached; this screen uses its own container id.
            bannerContainer = this.findViewById(R.id.banner_view_containersave111);
        }
        return bannerContainer;
    }
    @Override
    protected boolean isBannerEnabled() {
        return true;
    }
}
