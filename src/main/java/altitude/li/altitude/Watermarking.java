/*
 * Lets the user stamp an altitude watermark onto a photo whose file path arrives in the "pathurl"
 * intent extra, then passes the result on to SavedMapImageView. onCreate runs loadImage, initViews
 * and initGrid in that order. The photo is decoded and fitted to the screen into sourceBitmap,
 * twenty-three overlay panels get the current altitude text and are snapshotted into bitmaps, and
 * a grid of thumbnails is wired to applyWatermark. Picking a style, either by a grid tap or from
 * the list screen started for request 99, composites the matching snapshot onto sourceBitmap. The
 * choice is tracked by currentStyle (-1 for none) and by the owned resultBitmap. The save button
 * snapshots the image view and hands it to the next screen through the static sharedDrawable.
 */
package altitude.li.altitude;

import altitude.li.altitude.panel.OverlayPanelA;
import altitude.li.altitude.panel.OverlayPanelB;
import altitude.li.altitude.panel.OverlayPanelC;
import altitude.li.altitude.panel.OverlayPanelD;
import altitude.li.altitude.panel.OverlayPanelE;
import altitude.li.altitude.panel.OverlayPanelF;
import altitude.li.altitude.panel.OverlayPanelG;
import altitude.li.altitude.panel.OverlayPanelH;
import altitude.li.altitude.panel.OverlayPanelI;
import altitude.li.altitude.panel.OverlayPanelJ;
import altitude.li.altitude.panel.OverlayPanelK;
import altitude.li.altitude.panel.OverlayPanelL;
import altitude.li.altitude.panel.OverlayPanelM;
import altitude.li.altitude.panel.OverlayPanelN;
import altitude.li.altitude.panel.OverlayPanelO;
import altitude.li.altitude.panel.OverlayPanelP;
import altitude.li.altitude.panel.OverlayPanelQ;
import altitude.li.altitude.panel.OverlayPanelR;
import altitude.li.altitude.panel.OverlayPanelS;
import altitude.li.altitude.panel.OverlayPanelT;
import altitude.li.altitude.panel.OverlayPanelU;
import altitude.li.altitude.panel.OverlayPanelV;
import altitude.li.altitude.panel.OverlayPanelW;
import altitude.li.altitude.view.ImageUtils;
import altitude.li.altitude.view.ScreenUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pauloq.altitude.R;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener for the three buttons wired in initViews, and OnScrollListener so the
 * grid can register this activity; both scroll callbacks are empty.
 */
public class Watermarking extends android.support.v7.app.AppCompatActivity implements
        View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Written by the save button just before SavedMapImageView is started; being static, it
     * outlives this activity instance and keeps the last snapshot in memory until it is
     * overwritten.
     */
    static Drawable sharedDrawable = null;
    public static Map<String, Bitmap> bitmapCache = new HashMap<>();
    OverlayPanelO overlayPanelO;
    OverlayPanelP overlayPanelP;
    /**
     * One altitude label per overlay panel, filled once in initViews; label n belongs to the nth
     * panel constructed there, not to the nth letter of the alphabet (label 2 is in panel L, label
     * 10 in panel B).
     */
    TextView altitudeLabel1,altitudeLabel2,altitudeLabel3,altitudeLabel4,altitudeLabel5,altitudeLabel6,altitudeLabel7,altitudeLabel8,altitudeLabel9,altitudeLabel10,altitudeLabel11,altitudeLabel12,altitudeLabel13,altitudeLabel14,altitudeLabel15,altitudeLabel16,altitudeLabel17,altitudeLabel18,altitudeLabel19,altitudeLabel20,altitudeLabel21,altitudeLabel22,altitudeLabel23;
    /**
     * Snapshots of the overlay panels; the numeric suffix is the style index applyWatermark
     * switches on, and it differs from panel order (overlayBitmap0 comes from panel S,
     * overlayBitmap15 from panel A, overlayBitmap1 from panel G).
     */
    private Bitmap   overlayBitmap5, overlayBitmap6, overlayBitmap1, overlayBitmap13, overlayBitmap20, overlayBitmap21, overlayBitmap14, overlayBitmap7,
            overlayBitmap8, overlayBitmap22, overlayBitmap9;
    private Bitmap overlayBitmap15, overlayBitmap2, overlayBitmap3, overlayBitmap16,  overlayBitmap0,  overlayBitmap4, overlayBitmap10, overlayBitmap17,
            overlayBitmap18,  overlayBitmap11, overlayBitmap12, overlayBitmap19;
    /**
     * Shows either sourceBitmap or the current resultBitmap, and is also the view the save button
     * snapshots, so whatever it displays at that moment is what gets saved.
     */
    private ImageView watermarkView;
    /**
     * Time of the last accepted save tap in milliseconds; it starts at zero, so the first tap
     * always passes the one-second check in onClick.
     */
    long lastClickTime;
    public Context appContext;

    /**
     * Fitted copy of the input photo from loadScaledBitmap; it stays null when decoding fails, and
     * applyWatermark then returns without building a composite.
     */
    Bitmap sourceBitmap;

    OverlayPanelA overlayPanelA;
    OverlayPanelL overlayPanelL;
    OverlayPanelQ overlayPanelQ;
    OverlayPanelR overlayPanelR;
    OverlayPanelS overlayPanelS;
    OverlayPanelT overlayPanelT;
    OverlayPanelU overlayPanelU;
    OverlayPanelV overlayPanelV;
    OverlayPanelW overlayPanelW;
    OverlayPanelB overlayPanelB;
    OverlayPanelC overlayPanelC;
    OverlayPanelD overlayPanelD;
    OverlayPanelE overlayPanelE;
    OverlayPanelF overlayPanelF;
    OverlayPanelG overlayPanelG;
    OverlayPanelH overlayPanelH;
    OverlayPanelI overlayPanelI;
    OverlayPanelJ overlayPanelJ;
    OverlayPanelK overlayPanelK;
    OverlayPanelM overlayPanelM;
    OverlayPanelN overlayPanelN;
    /**
     * -1 while the plain photo is shown, otherwise the style index last applied; applyWatermark
     * skips a request for the style already shown, and onClick uses -1 to decide what to send to
     * the list screen.
     */
    public int currentStyle;
    /**
     * The composite currently on screen, owned by this activity: applyWatermark recycles it before
     * building the next one, so no other code may keep using it after a new style is picked.
     */
    Bitmap resultBitmap = null;

    private WatermarkAdapter adapter = null;
    /**
     * Grid thumbnails; the array index equals the style index passed to applyWatermark, so the
     * entry order must match the overlayBitmap numbering, and the 23 entries cover styles 0 to 22.
     */
    private Integer[] watermarkResIds = { R.drawable.shuiyin_5,R.drawable.shuiyin_15,R.drawable.shuiyin_2,R.drawable.shuiyin_3,R.drawable.shuiyin_6,R.drawable.shuiyin_13,R.drawable.shuiyin_14,R.drawable.shuiyin_20,R.drawable.shuiyin_21,R.drawable.shuiyin_23,R.drawable.shuiyin_7,R.drawable.shuiyin_10,R.drawable.shuiyin_11,R.drawable.shuiyin_16,R.drawable.shuiyin_19,R.drawable.shuiyin_1,R.drawable.shuiyin_4,R.drawable.shuiyin_8,R.drawable.shuiyin_9,R.drawable.shuiyin_12,R.drawable.shuiyin_17,R.drawable.shuiyin_18,R.drawable.shuiyin_22,};
    private Integer[] datuResIds = { R.drawable.datu_5,R.drawable.datu_15,R.drawable.datu_2,R.drawable.datu_3,R.drawable.datu_6,R.drawable.datu_13,R.drawable.datu_14,R.drawable.datu_20,R.drawable.datu_21,R.drawable.datu_23,R.drawable.datu_7,R.drawable.datu_10,R.drawable.datu_11,R.drawable.datu_16,R.drawable.datu_19,R.drawable.datu_1,R.drawable.datu_4,R.drawable.datu_8,R.drawable.datu_9,R.drawable.datu_12,R.drawable.datu_17,R.drawable.datu_18,R.drawable.datu_22};
    private GridView gridView = null;

    /**
     * Must run before initGrid, which relies on the gridView found here. Each panel is constructed
     * with this activity as context, its label is filled with the altitude, and it is then
     * snapshotted; applyWatermark only ever uses these snapshots, never the panels themselves.
     */
    private void initViews() {
        overlayPanelA = new OverlayPanelA(this);
        overlayPanelL = new OverlayPanelL(this);
        overlayPanelQ = new OverlayPanelQ(this);
        overlayPanelR = new OverlayPanelR(this);
        overlayPanelS = new OverlayPanelS(this);
        overlayPanelT = new OverlayPanelT(this);
        overlayPanelU = new OverlayPanelU(this);
        overlayPanelV = new OverlayPanelV(this);
        overlayPanelW = new OverlayPanelW(this);
        overlayPanelB = new OverlayPanelB(this);
        overlayPanelC = new OverlayPanelC(this);
        overlayPanelD = new OverlayPanelD(this);
        overlayPanelE = new OverlayPanelE(this);
        overlayPanelF = new OverlayPanelF(this);
        overlayPanelG = new OverlayPanelG(this);
        overlayPanelH = new OverlayPanelH(this);
        overlayPanelI = new OverlayPanelI(this);
        overlayPanelJ = new OverlayPanelJ(this);
        overlayPanelK = new OverlayPanelK(this);
        overlayPanelM = new OverlayPanelM(this);
        overlayPanelN = new OverlayPanelN(this);
        overlayPanelO = new OverlayPanelO(this);
        overlayPanelP = new OverlayPanelP(this);

        altitudeLabel1 = overlayPanelA.findViewById(R.id.wartwe1);
        altitudeLabel2 = overlayPanelL.findViewById(R.id.wartwe2);
        altitudeLabel3 = overlayPanelQ.findViewById(R.id.wartwe3);
        altitudeLabel4 = overlayPanelR.findViewById(R.id.wartwe4);
        altitudeLabel5 = overlayPanelS.findViewById(R.id.wartwe5);
        altitudeLabel6 = overlayPanelT.findViewById(R.id.wartwe6);
        altitudeLabel7 = overlayPanelU.findViewById(R.id.wartwe7);
        altitudeLabel8 = overlayPanelV.findViewById(R.id.wartwe8);
        altitudeLabel9 = overlayPanelW.findViewById(R.id.wartwe9);
        altitudeLabel10 = overlayPanelB.findViewById(R.id.wartwe10);
        altitudeLabel11 = overlayPanelC.findViewById(R.id.wartwe11);
        altitudeLabel12 = overlayPanelD.findViewById(R.id.wartwe12);
        altitudeLabel13 = overlayPanelE.findViewById(R.id.wartwe13);
        altitudeLabel14 = overlayPanelF.findViewById(R.id.wartwe14);
        altitudeLabel15 = overlayPanelG.findViewById(R.id.wartwe15);
        altitudeLabel16 = overlayPanelH.findViewById(R.id.wartwe16);
        altitudeLabel17 = overlayPanelI.findViewById(R.id.wartwe17);
        altitudeLabel18 = overlayPanelJ.findViewById(R.id.wartwe18);
        altitudeLabel19 = overlayPanelK.findViewById(R.id.wartwe19);
        altitudeLabel20 = overlayPanelM.findViewById(R.id.wartwe20);
        altitudeLabel21 = overlayPanelN.findViewById(R.id.wartwe21);
        altitudeLabel22 = overlayPanelO.findViewById(R.id.wartwe22);
        altitudeLabel23 = overlayPanelP.findViewById(R.id.wartwe23);

        // Built once, so the snapshots show the altitude as it stood when the screen opened; for a
        // value whose String.valueOf form is 850, the one-line text is the title, a space, then
        // 850m.
        String altitude = String.valueOf(AltitudeConfig.getInstance().altitude);
        String title=getString(R.string.alltitudee);
        String oneLine=title + " " + altitude + "m";

        altitudeLabel1.setText(oneLine);
        altitudeLabel2.setText(oneLine);
        altitudeLabel3.setText(oneLine);
        altitudeLabel4.setText(oneLine);
        altitudeLabel5.setText(oneLine);
        // Labels 6, 10, 12 and 14 to 18 put the title and the value on separate lines; all other
        // labels use the one-line form.
        altitudeLabel6.setText(title+"\n"+altitude+"m");
        altitudeLabel7.setText(oneLine);
        altitudeLabel8.setText(oneLine);
        altitudeLabel9.setText(oneLine);
        altitudeLabel10.setText(title+"\n"+altitude+"m");
        altitudeLabel11.setText(oneLine);
        altitudeLabel12.setText(title+"\n"+altitude+"m");
        altitudeLabel13.setText(oneLine);
        altitudeLabel14.setText(title+"\n"+altitude+"m");
        altitudeLabel15.setText(title+"\n"+altitude+"m");
        altitudeLabel16.setText(title+"\n"+altitude+"m");
        altitudeLabel17.setText(title+"\n"+altitude+"m");
        altitudeLabel18.setText(title+"\n"+altitude+"m");
        altitudeLabel19.setText(oneLine);
        altitudeLabel20.setText(oneLine);
        altitudeLabel21.setText(oneLine);
        altitudeLabel22.setText(oneLine);
        altitudeLabel23.setText(oneLine);

        gridView = findViewById(R.id.gridview_test);
        Button expandButton = findViewById(R.id.zhankai);
        // All three buttons route to onClick, which tells them apart by view id.
        expandButton.setOnClickListener(this);
        expandButton.setText(R.string.opens);
        Button next = findViewById(R.id.nextsave);
        next.setOnClickListener(this);
        Button finish = findViewById(R.id.finish);
        finish.setOnClickListener(this);
        // Snapshots are taken only after every label has been filled, so each bitmap carries the
        // altitude text; the field each one lands in is numbered by style index, not by panel
        // letter.
        overlayBitmap15 = ImageUtils.captureView(overlayPanelA);
        overlayBitmap2 = ImageUtils.captureView(overlayPanelL);
        overlayBitmap3 = ImageUtils.captureView(overlayPanelQ);
        overlayBitmap16 = ImageUtils.captureView(overlayPanelR);
        overlayBitmap0 = ImageUtils.captureView(overlayPanelS);

        overlayBitmap4 = ImageUtils.captureView(overlayPanelT);
        overlayBitmap10 = ImageUtils.captureView(overlayPanelU);
        overlayBitmap17 = ImageUtils.captureView(overlayPanelV);
        overlayBitmap18 = ImageUtils.captureView(overlayPanelW);
        overlayBitmap11 = ImageUtils.captureView(overlayPanelB);

        overlayBitmap12 = ImageUtils.captureView(overlayPanelC);
        overlayBitmap19 = ImageUtils.captureView(overlayPanelD);
        overlayBitmap5 = ImageUtils.captureView(overlayPanelE);
        overlayBitmap6 = ImageUtils.captureView(overlayPanelF);
        overlayBitmap1 = ImageUtils.captureView(overlayPanelG);

        overlayBitmap13 = ImageUtils.captureView(overlayPanelH);
        overlayBitmap20 = ImageUtils.captureView(overlayPanelI);
        overlayBitmap21 = ImageUtils.captureView(overlayPanelJ);
        overlayBitmap14 = ImageUtils.captureView(overlayPanelK);
        overlayBitmap7 = ImageUtils.captureView(overlayPanelM);

        overlayBitmap8 = ImageUtils.captureView(overlayPanelN);
        overlayBitmap22 = ImageUtils.captureView(overlayPanelO);
        overlayBitmap9 = ImageUtils.captureView(overlayPanelP);
        // No style is applied yet; onClick and onActivityResult both read -1 as the plain photo.
        currentStyle = -1;
    }

    /**
     * Builds the composite for one style index: it scales that style's snapshot against the source
     * size, pastes it at the style's position, shows it, and records it in resultBitmap and
     * currentStyle. Both callers catch the declared exceptions, and the grid tap discards them
     * without logging.
     */
    private void applyWatermark(int position) throws FileNotFoundException, ClassNotFoundException {
        Bitmap scaledOverlay = null;
        Bitmap resultBitmap = null;
        // Re-selecting the style already shown keeps the current composite and does no work, so
        // repeated taps on the same cell are cheap.
        if (position == currentStyle) {
            return;
        } else {
            // The previous composite is freed before the new one is built, so two full-size
            // composites are not held at once.
            if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
                this.resultBitmap.recycle();
                this.resultBitmap = null;
            }
            float imageW = 0;
            float imageH = 0;

            // A null sourceBitmap (the photo never decoded) lands here; the method returns before
            // currentStyle or the view are touched.
            try {
                imageW = sourceBitmap.getWidth();
                imageH = sourceBitmap.getHeight();
            } catch (Exception e) {
                return;
            }
            // Placement by style: 0 and 10 to 14 go bottom centre, 1 goes top right, 2 to 9 bottom
            // right, and 15 to 22 bottom left; the scale target is always the full source width
            // and height, so the final overlay size is decided inside ScreenUtils.scaleBitmap.
            switch (position) {
                case 0:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap0, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomCenter(this, sourceBitmap,
                            scaledOverlay);
                    break;
                case 1:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap1, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayTopRight(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                case 2:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap2, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomRight(this, sourceBitmap, scaledOverlay, 0, 0);
                    break;
                case 3:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap3, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomRight(this, sourceBitmap, scaledOverlay, 0, 0);
                    break;
                case 4:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap4, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomRight(this, sourceBitmap, scaledOverlay, 0, 0);
                    break;
                case 5:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap5, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomRight(this, sourceBitmap, scaledOverlay, 0, 0);
                    break;
                case 6:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap6, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomRight(this, sourceBitmap, scaledOverlay, 0, 0);
                    break;
                case 7:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap7, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomRight(this, sourceBitmap, scaledOverlay, 0, 0);
                    break;
                case 8:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap8, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomRight(this, sourceBitmap, scaledOverlay, 0, 0);
                    break;
                case 9:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap9, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomRight(this, sourceBitmap, scaledOverlay, 0, 0);
                    break;
                case 10:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap10, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomCenter(this, sourceBitmap,
                            scaledOverlay);
                    break;
                case 11:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap11, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomCenter(this, sourceBitmap,
                            scaledOverlay);
                    break;
                case 12:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap12, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomCenter(this, sourceBitmap,
                            scaledOverlay);
                    break;
                case 13:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap13, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomCenter(this, sourceBitmap,
                            scaledOverlay);
                    break;
                case 14:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap14, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomCenter(this, sourceBitmap,
                            scaledOverlay);
                    break;
                case 15:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap15, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomLeft(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                case 16:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap16, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomLeft(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                case 17:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap17, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomLeft(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                case 18:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap18, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomLeft(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                case 19:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap19, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomLeft(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                case 20:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap20, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomLeft(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                case 21:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap21, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomLeft(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                case 22:
                    scaledOverlay = ScreenUtils.scaleBitmap(overlayBitmap22, (int) imageW, (int) imageH);
                    resultBitmap = ScreenUtils.overlayBottomLeft(this, sourceBitmap,
                            scaledOverlay, 0, 0);
                    break;
                // An index outside 0 to 22 leaves the local resultBitmap null, so the view is
                // cleared and currentStyle still records that index.
                default:
                    break;
            }
            // Stored in the field so the next call can recycle it.
            this.resultBitmap = resultBitmap;
            watermarkView.setImageBitmap(resultBitmap);
            currentStyle = position;
            // Recycling the scaled overlay after display requires two things. scaleBitmap must
            // return a new bitmap rather than the stored snapshot, and the composite must not
            // share its pixels. Otherwise a later pick of this style, or the image on screen,
            // would use a recycled bitmap.
            if (scaledOverlay != null && !scaledOverlay.isRecycled()) {
                scaledOverlay.recycle();
            }

        }
    }

    /**
     * Needs the gridView from initViews. A tap moves the adapter's highlight first and then
     * applies the style; because the declared exceptions are dropped, an apply that fails still
     * leaves the highlight on the tapped cell.
     */
    private void initGrid() {
        adapter = new WatermarkAdapter(this, watermarkResIds);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                try {
                    applyWatermark(position);
                } catch (FileNotFoundException e) {
                } catch (ClassNotFoundException e1) {
                }
            }
        });
    }

    /**
     * Reads the photo path from the "pathurl" extra. The image view is looked up even when
     * decoding fails, because applyWatermark, onClick and onActivityResult use it without a null
     * check.
     */
    private void loadImage() {
        String pathurl = getIntent().getStringExtra("pathurl");

        Bitmap bit = loadScaledBitmap(pathurl);
        watermarkView = findViewById(R.id.wartermark_pic);

        if (bit != null) {
            sourceBitmap = bit;
            watermarkView.setImageBitmap(sourceBitmap);
        }
        Log.i("ddd", "Ddd");
        Log.i("ddd", "Ddd");
    }

    /**
     * Returns a bitmap sized for the preview area. That area is the screen height less dp2px
     * margins of 40 and 175, by the screen width less a dp2px margin of 30. Small images are
     * upscaled here in memory; larger ones are handed to ImageUtils.loadBitmap, which reads the
     * file again by its path.
     */
    public Bitmap loadScaledBitmap(String path) {
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeFile(path);
        Bitmap scaleBitmap = null;
        int width = 0;
        int height = 0;
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int defaultHeight = dm.heightPixels - ScreenUtils.dp2px(this, 40) - ScreenUtils.dp2px(this, 175);
        int defaultWidth = dm.widthPixels - ScreenUtils.dp2px(this, 30);

        float scale = 0f;
        try {
            // decodeFile returns null for a missing or undecodable file. The resulting exception
            // makes this method return null, and loadImage then leaves sourceBitmap unset and
            // watermarkView empty.
            height = bitmap.getHeight();
            width = bitmap.getWidth();

        } catch (Exception e) {
            return scaleBitmap;
        }
        // small images are enlarged by a whole-number factor to fill the preview area
        if (height < defaultHeight && width < defaultWidth) {

            // The factor is an integer division on the longer side plus one, so the result can
            // exceed the area. With defaultHeight 1500 and a 300x400 image, 1500/400 is 3, giving
            // scale 4 and a 1200x1600 bitmap. A square image takes the width branch.
            if (height > width) {
                scale = (float) (defaultHeight / height) + 1;
            } else {
                scale = (float) (defaultWidth / width) + 1;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Builds a new bitmap through the matrix; filter true smooths the enlarged pixels
            // instead of duplicating them as blocks.
            scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);
            return scaleBitmap;
        } else {
            // Reached when either side meets or passes its limit, for example a width exactly
            // equal to defaultWidth, even if the height is tiny.
            scaleBitmap = ImageUtils.loadBitmap(path);
            return scaleBitmap;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code the expand button uses. The list screen reports a choice with
        // result code 1001 and a position offset by one, where 0 means the plain photo.
        if (requestCode == 99) {
            if (resultCode == 1001) {
                int position = data.getIntExtra("position", 0);
                try {
                    // Position 0 restores the source photo and resets both the highlight and
                    // currentStyle to -1, so any style can be applied afresh later.
                    if (position == 0) {
                        watermarkView.setImageDrawable(null);
                        watermarkView.setImageBitmap(sourceBitmap);
                        adapter.selectedPosition = -1;
                        adapter.notifyDataSetChanged();
                        currentStyle = -1;
                    } else {
                        // Other positions map to style index position - 1, so 1 selects style 0
                        // and 23 selects style 22.
                        applyWatermark(position - 1);
                        adapter.selectedPosition = position - 1;
                        adapter.notifyDataSetChanged();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        Bitmap bitmap;
        switch (view.getId()) {
            // Sends the current grid index, or -1 when no style is shown, to the list screen, then
            // waits for its answer in onActivityResult under request code 99.
            case R.id.zhankai:
                Intent i = new Intent(this, listWatermarking.class);
                if (currentStyle == -1) {
                    i.putExtra("position", -1);
                } else {
                    i.putExtra("position", adapter.selectedPosition);
                }
                startActivityForResult(i, 99);
                overridePendingTransition(R.anim.activity_open, 0);
                break;
            case R.id.nextsave:
                try {
                    // ignore repeated taps within one second
                    if ((System.currentTimeMillis() - lastClickTime) <= 1000) {
                        Log.i("dsfadf", "fsdfasdf");
                        break;
                    }
                    lastClickTime = System.currentTimeMillis();


                    Intent intent = new Intent(Watermarking.this, SavedMapImageView.class);
                    // Snapshot of what the view shows right now, either the composite or the plain
                    // photo. Only a non-null snapshot leads on to the next screen. After the
                    // snapshot, the view is reset to the bitmap that currentStyle says should be
                    // on screen.
                    bitmap = ImageUtils.captureView(watermarkView);
                    if (bitmap != null) {
                        if (currentStyle != -1) {
                            watermarkView.setImageDrawable(null);
                            watermarkView.setImageBitmap(resultBitmap);
                        } else {
                            watermarkView.setImageDrawable(null);
                            watermarkView.setImageBitmap(sourceBitmap);
                        }

                        // Set before startActivity, so the snapshot is already in the static field
                        // when the next activity starts.
                        sharedDrawable = wrapBitmap(getResources(), bitmap);

                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Fallback when the snapshot path throws: the view's drawing cache is used
                    // instead, and the same reset and hand-off steps follow.
                    try {
                        Intent intent = new Intent(Watermarking.this, SavedMapImageView.class);
                        watermarkView.setDrawingCacheEnabled(true);

                        // The cache is copied with createBitmap because disabling the drawing
                        // cache just after releases the cached bitmap, which would leave nothing
                        // valid to wrap.
                        Bitmap mb = Bitmap.createBitmap(watermarkView.getDrawingCache());

                        watermarkView.setDrawingCacheEnabled(false);
                        if (mb != null) {
                            if (currentStyle != -1) {
                                watermarkView.setImageDrawable(null);
                                watermarkView.setImageBitmap(resultBitmap);
                            } else {
                                watermarkView.setImageDrawable(null);
                                watermarkView.setImageBitmap(sourceBitmap);
                            }

                            sharedDrawable = wrapBitmap(getResources(), mb);
                            startActivity(intent);
                        }
                    } catch (Exception e2) {
                        // Both capture paths failed; the user only sees a short toast and stays on
                        // this screen.
                        Toast.makeText(getApplicationContext(), R.string.chuanxianchuowu, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.finish:
                finish();
                break;
        }
    }

    /**
     * Order matters. loadImage sets sourceBitmap and finds watermarkView, initViews finds gridView
     * and the buttons, and initGrid then attaches the adapter to that gridView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermarking_layout);
        // Locked to portrait, so the preview limits computed from the display metrics in
        // loadScaledBitmap stay valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AltitudeConfig.getInstance().setupWindow(getWindow());
        appContext = getApplicationContext();
        loadImage();

        initViews();

        initGrid();
    }

    /**
     * Required by OnScrollListener; the grid registers this activity, but scrolling triggers
     * nothing here or in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Wraps the bitmap with the given resources, so the drawable's intrinsic size is scaled to
     * those resources' screen density.
     */
    public static Drawable wrapBitmap(Resources resources, Bitmap bitmap) {

        return new BitmapDrawable(resources, bitmap);

    }
}
