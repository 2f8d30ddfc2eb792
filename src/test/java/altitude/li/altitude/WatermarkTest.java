/*
 * Robolectric tests, run with native graphics so drawn pixels can be read back, for the
 * watermarking, style list, saving, sharing and snapshot screens. Each test builds its activities
 * with buildActivity, acts through tap and click, and reads results from the shadows: started
 * intents, result codes and broadcasts. storageReady grants the storage permissions and mounts
 * storage. savedOnce finds the one saved file through the media-scanner broadcasts. Some static
 * state crosses activities: AltitudeConfig's altitude, Watermarking.sharedDrawable,
 * PreviewActivity.bitmap and FileProvider's root cache, which is emptied before every test.
 */
package altitude.li.altitude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import altitude.li.altitude.view.ImageUtils;
import altitude.li.altitude.view.ScreenUtils;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.pauloq.altitude.R;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Jobs 9, 11, 13, 14 and 15: map snapshot, watermark a photo, full style list, save the watermarked
 * photo, save-and-share screen; and the image rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {
    /**
     * Holds the test photos, deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reflection reaches FileProvider's private static sCache. Without clearing it, a share would
     * map paths against an earlier test's external directory, which no longer matches.
     */
    @Before
    public void forgetProviderRoots() throws Exception {
        // FileProvider caches its roots statically, but each Robolectric test has a new external dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Writes a green PNG of the given size (lossless at quality 100) and returns its path for the
     * "pathurl" extra.
     */
    private String photo(int w, int h) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            solid(w, h, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private Watermarking watermarking() throws Exception {
        Intent i = new Intent(app, Watermarking.class).putExtra("pathurl", photo(100, 80));
        return Robolectric.buildActivity(Watermarking.class, i).setup().get();
    }

    /**
     * The ImageView's drawable is assumed to be a BitmapDrawable; the returned bitmap is what the
     * tests compare for size, pixels and identity.
     */
    private static Bitmap shown(Watermarking w) {
        return ((BitmapDrawable) ((ImageView) w.findViewById(R.id.wartermark_pic)).getDrawable()).getBitmap();
    }

    private static void tap(Activity a, int gridId, int position) {
        GridView g = a.findViewById(gridId);
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
    }

    /**
     * getNextStartedActivity removes the next started intent and returns it, or returns null when
     * the click started nothing, as the unsaved preview checks.
     */
    private static Intent click(Activity a, int buttonId) {
        a.findViewById(buttonId).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent assertFor(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sharing must open a chooser whose inner send intent carries one content URI, under the app's
     * provider authority, as both its data and EXTRA_STREAM.
     */
    private static void assertSharesThroughProvider(Activity a, int buttonId) {
        Intent chooser = click(a, buttonId);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String uri = String.valueOf(send.getData());
        assertTrue(uri, uri.startsWith("content://com.pauloq.altitude.provider/"));
        assertEquals(send.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM)); // what share targets read
    }

    private static void assertFinishes(Activity a, int buttonId) {
        a.findViewById(buttonId).performClick();
        assertTrue(a.isFinishing());
    }

    private void storageReady() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** One save (BitmapSaver announces each to the media scanner): a PNG of the image's size. */
    private File savedOnce(Bitmap image) {
        // Every scan broadcast the app sent is mapped to a file, so exactly one such broadcast
        // means exactly one save.
        File[] saved = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .map(i -> new File(i.getData().getPath())).toArray(File[]::new);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // Sizes are compared as "WxH" strings so that a failure shows both dimensions at once.
        assertEquals(image.getWidth() + "x" + image.getHeight(), png.getWidth() + "x" + png.getHeight());
        return saved[0];
    }

    // job 11
    @Test
    public void tappedStyleIsCompositedAtItsCornerWithTheAltitude() throws Exception {
        // Set before Watermarking is built, since the label already shows the altitude right after
        // setup.
        AltitudeConfig.getInstance().altitude = 1234.5;
        Watermarking w = watermarking();
        Bitmap plain = shown(w);
        // The shown image is larger than the 100x80 source, because the photo is enlarged before
        // it is shown.
        assertTrue(plain.getWidth() > 100 && plain.getHeight() > 80);
        assertTrue(w.altitudeLabel1.getText().toString().contains("1234.5"));

        tap(w, R.id.gridview_test, 15); // bottom left, panel A (altitudeLabel1)
        Bitmap c = shown(w);
        assertEquals(15, w.currentStyle);
        assertEquals(plain.getWidth() + "x" + plain.getHeight(), c.getWidth() + "x" + c.getHeight());
        // A pixel near the bottom-left corner has changed while the top-right stays green, so the
        // overlay sits only in its own corner.
        assertNotEquals(Color.GREEN, c.getPixel(1, c.getHeight() - 2));
        assertEquals(Color.GREEN, c.getPixel(c.getWidth() - 2, 1));
    }

    // job 13
    @Test
    public void fullStyleListReturnsThePositionAndWatermarkingAppliesIt() throws Exception {
        Watermarking w = watermarking();
        Bitmap plain = shown(w);
        // R.id.zhankai opens the full style list for result under code 99.
        w.findViewById(R.id.zhankai).performClick();
        IntentForResult asked = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(99, asked.requestCode);
        assertFor(listWatermarking.class, asked.intent);

        // List positions are one ahead of styles: position 3 gives style 2. Position 0 gives -1
        // and brings back the very same plain bitmap instance.
        shadowOf(w).receiveResult(asked.intent, 1001, pick(asked.intent, 3));
        assertEquals(2, w.currentStyle);
        assertNotSame(plain, shown(w));
        shadowOf(w).receiveResult(asked.intent, 1001, pick(asked.intent, 0));
        assertEquals(-1, w.currentStyle);
        assertSame(plain, shown(w));

        // Closing the list without a pick must leave it RESULT_CANCELED with no data, so
        // Watermarking gets nothing to apply.
        listWatermarking list = Robolectric.buildActivity(listWatermarking.class, asked.intent).setup().get();
        assertFinishes(list, R.id.close);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertNull(shadowOf(list).getResultIntent());

        // a photo that cannot be decoded still takes the plain-photo answer
        Intent missing = new Intent(app, Watermarking.class).putExtra("pathurl", tmp.getRoot() + "/missing.png");
        // The photo file does not exist, so nothing decodes; a position-0 answer must still set -1
        // without failing.
        Watermarking empty = Robolectric.buildActivity(Watermarking.class, missing).setup().get();
        empty.findViewById(R.id.zhankai).performClick();
        shadowOf(empty).receiveResult(shadowOf(empty).getNextStartedActivityForResult().intent, 1001,
                new Intent().putExtra("position", 0));
        assertEquals(-1, empty.currentStyle);
    }

    /**
     * Builds a second list activity from the same intent, taps one cell and returns its result. It
     * must finish with code 1001 and carry "position"; the default -9 would show that the extra is
     * missing.
     */
    private static Intent pick(Intent listIntent, int position) {
        listWatermarking list = Robolectric.buildActivity(listWatermarking.class, listIntent).setup().get();
        tap(list, R.id.gridview_listl, position);
        assertTrue(list.isFinishing());
        assertEquals(1001, shadowOf(list).getResultCode());
        Intent data = shadowOf(list).getResultIntent();
        assertEquals(position, data.getIntExtra("position", -9));
        return data;
    }

    // job 14
    @Test
    public void nextSavesTheWatermarkedPhotoAndTheSavedScreenLeadsOn() throws Exception {
        // Storage is ready before the click, so the save can succeed; nextsave starts
        // SavedMapImageView.
        storageReady();
        Intent next = assertFor(SavedMapImageView.class, click(watermarking(), R.id.nextsave));

        // Once setup returns, exactly one file has been saved, and it has the size of the bitmap
        // in Watermarking.sharedDrawable.
        SavedMapImageView s = Robolectric.buildActivity(SavedMapImageView.class, next).setup().get();
        savedOnce(((BitmapDrawable) Watermarking.sharedDrawable).getBitmap());
        assertEquals(app.getString(R.string.saveimage),
                ((TextView) s.findViewById(R.id.isbaocunchenggong)).getText().toString());
        assertFor(PreviewActivity.class, click(s, R.id.chakanzhaopian));
        assertSharesThroughProvider(s, R.id.fenxiangaa);
        assertFor(MapViewActivity.class, click(s, R.id.fanhuishouye));
        assertFinishes(s, R.id.backditu);
    }

    // job 9
    @Test
    public void snapshotPreviewsTheMapPageWithoutItsTopBarThenSavesAndShares() {
        // try/finally destroys the map activity even when an assertion fails.
        ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class).setup();
        try {
            // Drains the looper so layout has run and the top bar has a height.
            shadowOf(Looper.getMainLooper()).idle();
            View topBar = controller.get().findViewById(R.id.topbar);
            View page = (View) topBar.getParent();
            assertTrue(topBar.getHeight() > 0);
            // The snapshot must cover the top bar's parent page at full size, yet every second row
            // in the bar's top half, at x=2, must not show the bar's color. So the bar is hidden
            // while drawing and visible again afterwards.
            Intent preview = assertFor(PreviewActivity.class, click(controller.get(), R.id.bt_selectpicture1));
            Bitmap shot = PreviewActivity.bitmap;
            assertEquals(page.getWidth() + "x" + page.getHeight(), shot.getWidth() + "x" + shot.getHeight());
            int topcol = app.getResources().getColor(R.color.topcol);
            for (int y = 0; y < topBar.getHeight() / 2; y += 2) {
                assertNotEquals(topcol, shot.getPixel(2, y));
            }
            assertEquals(View.VISIBLE, topBar.getVisibility());

            // storage not mounted: nothing is saved, so share has nothing to send
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Unmounted storage: the preview saves nothing, so the share click starts no activity.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            PreviewActivity unsaved = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
            // Clears what setup started, so only the share click's result is checked.
            shadowOf(unsaved).clearNextStartedActivities();
            assertNull(click(unsaved, R.id.fenxaignmdao));

            // A fresh preview from the same intent, now with storage mounted, saves the snapshot
            // exactly once.
            storageReady();
            PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
            assertTrue(savedOnce(shot).exists());
            assertSharesThroughProvider(p, R.id.fenxaignmdao);
            assertFinishes(p, R.id.nav_icon_back);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    // job 15
    @Test
    public void saveShareScreenSavesOnceBehindATwoSecondDialog() {
        storageReady();
        Bitmap image = solid(60, 40, Color.BLUE);
        // Saving reads from this static drawable: a 60x40 blue bitmap.
        Watermarking.sharedDrawable = new BitmapDrawable(app.getResources(), image);
        ActivityController<SaveShareImageViewActivity> c =
                Robolectric.buildActivity(SaveShareImageViewActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pausing and resuming again must not save a second time, which savedOnce checks by
        // counting broadcasts.
        c.pause().resume();
        // Moving the clock on two seconds runs the delayed step that dismisses the loading dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loading.isShowing());
        assertTrue(savedOnce(image).exists());
        assertSharesThroughProvider(c.get(), R.id.save_icon_share_btn);
        assertFor(CompassActivity.class, click(c.get(), R.id.save_icon_home_btn));
    }

    // rules: ImageUtils.loadBitmap fits a photo larger than the screen, keeps a small one, rejects a missing file
    @Test
    public void loadBitmapFitsPhotosLargerThanTheScreen() throws Exception {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The photo is four screen widths wide and one screen high, so fitting the width keeps the
        // aspect ratio. On a 320x470 screen, 1280x470 becomes 320x117.5, hence the 1 px tolerance.
        Bitmap big = ImageUtils.loadBitmap(photo(dm.widthPixels * 4, dm.heightPixels));
        assertEquals(dm.widthPixels, big.getWidth());
        assertEquals(dm.heightPixels / 4, big.getHeight(), 1);
        // A 50x40 photo is smaller than the screen and keeps its width; a missing file gives null.
        assertEquals(50, ImageUtils.loadBitmap(photo(50, 40)).getWidth());
        assertNull(ImageUtils.loadBitmap(new File(tmp.getRoot(), "missing.png").getPath()));
    }

    // rules: each ScreenUtils overlay lands flush in its corner of a result the size of the photo
    @Test
    public void overlaysLandInTheirCorners() {
        Bitmap src = solid(100, 80, Color.GREEN);
        Bitmap o = solid(20, 10, Color.RED);
        // The overlay is 20x10 on a 100x80 source, so bottom center is left (100-20)/2=40 and top
        // 80-10=70. Top right is (80,0) and bottom left is (0,70), all with zero margins.
        assertCorner(ScreenUtils.overlayBottomCenter(app, src, o), 40, 70);
        assertCorner(ScreenUtils.overlayTopRight(app, src, o, 0, 0), 80, 0);
        assertCorner(ScreenUtils.overlayBottomRight(app, src, o, 0, 0), 80, 70);
        assertCorner(ScreenUtils.overlayBottomLeft(app, src, o, 0, 0), 0, 70);
    }

    private static void assertCorner(Bitmap r, int left, int top) { // red at both ends pins the 20x10 overlay
        assertEquals("100x80", r.getWidth() + "x" + r.getHeight());
        assertEquals(Color.RED, r.getPixel(left, top));
        assertEquals(Color.RED, r.getPixel(left + 19, top + 9));
    }

    // rule: art a third of the photo high is sized like art just under/over a third (33/96 px high);
    // 240x80 art on 300x240 is job 11's case (its 100x80 photo as loadScaledBitmap enlarges it)
    @Test
    public void styleArtAThirdOfThePhotoHighIsSizedLikeItsNeighbours() {
        // Only the scaled height is checked: 96 is 40% of 240. The width is not checked.
        Bitmap scaled = ScreenUtils.scaleBitmap(solid(240, 80, Color.RED), 300, 240);
        assertTrue(scaled.getWidth() + "x" + scaled.getHeight(), scaled.getHeight() <= 96);
    }
}
