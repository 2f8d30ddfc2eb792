/*
 * Screen shown after watermarking that displays Watermarking.sharedDrawable, saves its bitmap to
 * storage once, and offers back, share and home buttons. onCreate wires the buttons, shows the
 * image and then tries to save. With write permission it saves at once; without it, it requests
 * the storage permissions and saves from onRequestPermissionsResult once the first result is
 * granted. Saving shows a non-cancelable loading dialog for two seconds and records the file path
 * that the share button needs; until then sharing does nothing. Banner ads go into a container
 * handed to BannerActivity.
 */
package altitude.li.altitude;

import altitude.li.altitude.view.BitmapSaver;
import altitude.li.altitude.view.LoadingDialog;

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
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lafonapps.common.activity.BannerActivity;
import com.pauloq.altitude.R;

import java.io.File;

public class SaveShareImageViewActivity extends BannerActivity implements View.OnClickListener {
    private Button backButton;
    private Button shareButton;
    private Button homeButton;
    private ImageView previewView;
    /**
     * Taken from the shared drawable in showWatermarkedImage; this is the image that saveAndNotify
     * writes.
     */
    private Bitmap bitmap;
    private FrameLayout bannerContainer;
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Null until saveAndNotify runs; the share button checks it before building an intent.
     */
    private String imagePath;
    /**
     * Guards checkStoragePermission against saving again. It is set true only at the end of
     * saveAndNotify.
     */
    private Boolean saved= false;
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_layout);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AltitudeConfig.getInstance().setupWindow(this.getWindow());

        initViews();
        saved=false;
        // Must come before checkStoragePermission, because that call may save at once and needs
        // bitmap already set.
        showWatermarkedImage();

        checkStoragePermission();
    }

    private void initViews(){
        previewView = findViewById(R.id.saveImageview1);
        backButton = findViewById(R.id.save_icon_back_btn);
        (( TextView)findViewById(R.id.back)).setText(R.string.back);
        shareButton = findViewById(R.id.save_icon_share_btn);
        (( TextView)findViewById(R.id.share)).setText(R.string.share);
        homeButton = findViewById(R.id.save_icon_home_btn);
        (( TextView)findViewById(R.id.home)).setText(R.string.home);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    private void showWatermarkedImage(){
        previewView.refreshDrawableState();
        Drawable drawable= Watermarking.sharedDrawable;
        // Watermarking.sharedDrawable must be a non-null BitmapDrawable by the time this activity
        // starts; otherwise this cast or getBitmap throws and creation fails.
        bitmap=((BitmapDrawable)drawable).getBitmap();
        previewView.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.save_icon_back_btn:
                finish();
                break;
            case R.id.save_icon_home_btn:
                // Starts the compass screen on top without finishing this one, so pressing back
                // returns here.
                startActivity(new Intent(this,CompassActivity.class));
                break;
            case R.id.save_icon_share_btn:
                // Nothing to share while the image has not been saved
                if (imagePath != null) {
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                    File file = new File(imagePath);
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
            default:
                break;
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so it uses the main looper and
     * the delayed dismiss in saveAndNotify runs on the UI thread. handleMessage adds nothing to
     * the default behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void checkStoragePermission(){
        if(!saved){
            try {
                int hasWRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Request code 1 must match the check in onRequestPermissionsResult.
                if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,PERMISSIONS,1);
                } else{
                    saveAndNotify();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private void saveAndNotify(){
        imagePath=BitmapSaver.saveBitmap(this,bitmap);
        // The dialog is built and shown only after saveBitmap has returned, and it appears even
        // when that call produced no path.
        final LoadingDialog.Builder ldBuilder = new LoadingDialog.Builder(this)
                .setMessage(this.getString(R.string.saveimage))
                .setCancelable(false);

        final LoadingDialog loadingDialog = ldBuilder.create();
        loadingDialog.show();

        // Sets the activity window to full opacity and a dim amount of 1.0, the top of the 0 to 1
        // range. Nothing resets these values when the dialog is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        lp.dimAmount = 1.0f; //设置黑暗度
        getWindow().setAttributes(lp);

        // Dismisses the dialog 2000 ms later, so it stays up for two seconds no matter how long
        // the save took.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 2000);

        // A save started from onRequestPermissionsResult also reaches this line, so that path
        // marks the image as saved too.
        saved=true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1 is the request code passed to requestPermissions in checkStoragePermission. An
        // interrupted request delivers no results.
        if (requestCode == 1 && grantResults.length > 0) {
            // Runtime permission results exist only from Android M on; on older versions this
            // callback does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    }
                } else{
                    // grantResults[0] belongs to READ_EXTERNAL_STORAGE, the first entry of
                    // PERMISSIONS, and saving goes ahead on that result alone.
                    saveAndNotify();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected ViewGroup getBannerContainer() {
        // Looked up on first use and cached; PreviewActivity looks up the same container id.
        if (null == bannerContainer) {
            bannerContainer = this.findViewById(R.id.banner_view_containersave);
        }
        return bannerContainer;
    }

    @Override
    protected boolean isBannerEnabled() {
        return true;
    }
}
