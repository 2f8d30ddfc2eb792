/*
 * Full-screen preview of a bitmap with a share button, fed through the static bitmap field that
 * the caller sets before starting it. On creation it writes the bitmap to storage through
 * BitmapSaver if write permission is already held, and otherwise asks for the storage permissions.
 * The share click checks the permission again, saves on demand and sends the file to a chooser.
 * Banner ads go into a container that is looked up lazily and handed to BannerActivity.
 */
package altitude.li.altitude;

import altitude.li.altitude.view.BitmapSaver;
import altitude.li.altitude.view.ScreenUtils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lafonapps.common.activity.BannerActivity;
import com.pauloq.altitude.R;

import java.io.File;

public class PreviewActivity  extends BannerActivity implements View.OnClickListener  {
    /**
     * Static so the caller can pass an image without an Intent extra; SavedMapImageView assigns it
     * just before startActivity. It outlives this activity and holds whatever image was set last.
     */
    public static Bitmap bitmap;
    private String imagePath;
    /**
     * Becomes true only after a save, so checkStoragePermission never saves twice within one
     * instance.
     */
    boolean permissionChecked=false;
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.previewlayout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ScreenUtils.setStatusBarColor(this, R.color.colorblack);
        // Runs before the image view is filled, because the save reads the static bitmap directly
        // and does not depend on the layout.
        checkStoragePermission();
        ( (ImageView) findViewById(R.id.sahnreImageview)).setImageBitmap(bitmap);
        findViewById(R.id.fenxaignmdao).setOnClickListener(this);
        findViewById(R.id.nav_icon_back).setOnClickListener(this);
    }

    private void checkStoragePermission(){
        if(!permissionChecked){
            try {
                // Only WRITE_EXTERNAL_STORAGE is checked, but both entries of PERMISSIONS are
                // requested with code 1. No onRequestPermissionsResult is overridden here, so a
                // grant does not trigger a save; the share click does that instead.
                int hasWRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,PERMISSIONS,1);
                } else{
                    saveBitmapToFile();
                }
            } catch (Exception e) {
                // Any exception from the check or the save is printed and swallowed, which leaves
                // imagePath null and permissionChecked false.
                e.printStackTrace();
            }
        }
    }
    private void saveBitmapToFile(){
        // imagePath stays null when saveBitmap returns null, and then the share click does nothing
        // after its save attempt.
        imagePath=BitmapSaver.saveBitmap(this,bitmap);
        permissionChecked=true;
    }
    private FrameLayout bannerContainer;
    @Override
    protected boolean isBannerEnabled() {
        return true;
    }
    @Override
    protected ViewGroup getBannerContainer() {
        // Looked up on the first request and cached for later calls.
        if (null == bannerContainer) {
            bannerContainer = this.findViewById(R.id.banner_view_containersave);
        }
        return bannerContainer;
    }
    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.fenxaignmdao:
                int hasWRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,PERMISSIONS,1);
                } else {
                    // The permission may have been granted after onCreate, so the image is not saved yet
                    if (imagePath == null) {
                        saveBitmapToFile();
                    }
                    if (imagePath != null) {
                        Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                        File file = new File(imagePath);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                            share_intent.setDataAndType(contentUri, "image/*");
                            share_intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        } else {
                            share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            share_intent.setType("image/*");
                        }
                        // The chooser wraps the send intent under an empty title, so the user
                        // picks the target app on every share.
                        share_intent = Intent.createChooser(share_intent, "");
                        startActivity(share_intent);
                    }
                }
                break;
            case R.id.nav_icon_back:
                finish();
                break;
        }
    }
}
