/*
 * Robolectric tests that drive MapViewActivity's photo tab. Each test first sets permissions on
 * the application shadow and, where needed, fake MediaStore rows. It then opens the tab with
 * openPhotoPage and acts on the grid with tap. openPhotoPage and tap both drain the main looper,
 * so work the activity posts is done before any assertion. In the grid, position 0 is the camera
 * cell, whose item is null, and photos follow in query order. The controller field is shared with
 * destroy, which tears the activity down after every test.
 */
package altitude.li.altitude;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.GridView;
import android.widget.ListAdapter;

import altitude.li.altitude.multi_image_selector.model.ImageItem;
import com.pauloq.altitude.R;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 (photo page) and 12 (camera), played through MapViewActivity's own photo tab and grid. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageTest {

    /**
     * The PNG files live here and are removed after each test, so no photo leaks from one test
     * into the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openPhotoPage; destroy checks it for null because a test can fail before the
     * activity is built.
     */
    private ActivityController<MapViewActivity> controller;
    private MapViewActivity activity;

    /**
     * The empty-capture case later depends on this: an empty DCIM file must fail to decode and
     * give the no-image toast rather than a fake bitmap.
     */
    @Before
    public void decodeOnlyRealImages() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // an empty file decodes to null, as on a device
    }

    @After
    public void destroy() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void photoPageListsExistingPhotosNewestFirstAndTapOpensWatermarking() throws Exception {
        // The rows are newer, gone, older; gone.png is never created, so only two of the three
        // rows are real files.
        File newer = png(tmp.newFile("newer.png"));
        File older = png(tmp.newFile("older.png"));
        mediaStore(newer.getPath(), new File(tmp.getRoot(), "gone.png").getPath(), older.getPath());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        openPhotoPage();

        ListAdapter grid = grid().getAdapter();
        // The count is 3: the camera cell plus the two existing files, with the gone.png row left
        // out.
        assertEquals(3, grid.getCount());
        assertNull(grid.getItem(0));
        assertEquals(newer.getPath(), ((ImageItem) grid.getItem(1)).path);
        assertEquals(older.getPath(), ((ImageItem) grid.getItem(2)).path);

        // Position 2 is the older photo, because position 0 is the camera cell and position 1 is
        // the newer photo.
        tap(2);
        assertWatermarking(shadowOf(activity).getNextStartedActivityForResult(), older);
    }

    @Test
    public void deniedStorageIsAskedWithCode101AndTheGrantLoadsThePhotos() throws Exception {
        // One real photo exists, but with storage denied the grid holds only the camera cell
        // (count 1) until the grant.
        mediaStore(png(tmp.newFile("a.png")).getPath());
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        openPhotoPage();

        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(1, grid().getAdapter().getCount());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Robolectric does not answer a permission request by itself, so the test grants the
        // permission and then delivers the result with the same code 101.
        activity.onRequestPermissionsResult(101, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(2, grid().getAdapter().getCount());
    }

    @Test
    public void cameraCellAsksForCameraThenToastsWhenNoCameraApp() {
        // With the camera denied, tapping the camera cell asks for it under code 110. Once
        // granted, a second tap finds no app for image capture, so a toast appears and nothing
        // starts.
        shadowOf(app).denyPermissions(CAMERA);
        openPhotoPage();
        tap(0);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(110, asked.requestCode);
        assertArrayEquals(new String[] {CAMERA}, asked.requestedPermissions);

        shadowOf(app).grantPermissions(CAMERA);
        tap(0);
        assertEquals(activity.getString(R.string.mis_msg_no_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void captureIntoTmpFileThenResultOpensWatermarkingOrToastsWhenEmpty() throws Exception {
        mediaStore(); // a media store that takes the _data insert, which Robolectric's refuses
        shadowOf(app).grantPermissions(CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, DCIM lies under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A fake camera activity whose filter carries CATEGORY_DEFAULT, which an implicit intent
        // needs in order to resolve to it, so ACTION_IMAGE_CAPTURE now finds a handler.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        openPhotoPage();
        tap(0);

        // The capture is started for result with code 100 and an output extra. Before the camera
        // runs, DCIM already holds exactly one empty file that the activity created for it.
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(100, capture.requestCode);
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        File[] shots = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, shots.length);
        assertEquals(0, shots[0].length());

        // The camera answers without writing anything: no image to watermark.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(activity.getString(R.string.noimage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The same file now holds a real PNG, so repeating the same result decodes it and opens
        // Watermarking on that path.
        png(shots[0]);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertWatermarking(shadowOf(activity).getNextStartedActivityForResult(), shots[0]);
    }

    private void openPhotoPage() {
        // setup() runs the lifecycle through resume and shows the window. R.id.zhinanzhen is the
        // tab clicked to reach the photo page.
        controller = Robolectric.buildActivity(MapViewActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.zhinanzhen).performClick();
        idle();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridView11);
    }

    private void tap(int position) {
        shadowOf(activity).clearNextStartedActivities(); // what this tap starts, not the start-up requests
        GridView grid = grid();
        // getView builds the cell for the position, and the position is passed again as the item
        // id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MediaStore rows, newest first as the query orders them by DATE_ADDED DESC. */
    private void mediaStore(String... paths) {
        final MatrixCursor rows = new MatrixCursor(new String[] {
                Media.DATA, Media.DISPLAY_NAME, Media.DATE_ADDED, Media.MIME_TYPE, Media.SIZE, Media._ID});
        for (int i = 0; i < paths.length; i++) {
            // DATE_ADDED is 1000 - i, so rows keep the order given and count down (three paths get
            // 1000, 999, 998); the ids start at 1.
            rows.addRow(new Object[] {paths[i], new File(paths[i]).getName(), 1000L - i, "image/png", 100, i + 1});
        }
        // Robolectric's FakeMediaProvider refuses _data, so a provider under its authority answers with these rows.
        ShadowContentResolver.registerProviderInternal(Media.EXTERNAL_CONTENT_URI.getAuthority(), new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Projection, selection and sort order are ignored: every query gets the same cursor,
            // with its rows in the order they were added.
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
            @Override public String getType(Uri u) { return null; }
            // Answers every insert with u plus "/1", so the activity gets a non-null Uri for its
            // new capture.
            @Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "1"); }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static File png(File file) throws Exception {
        // ImageIO writes a real 8x8 black PNG on the JVM side, so BitmapFactory can decode it even
        // with invalid data disallowed.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void assertWatermarking(IntentForResult started, File photo) {
        // A photo opens Watermarking, and its file path travels in the "pathurl" extra.
        assertEquals(Watermarking.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(photo.getPath(), started.intent.getStringExtra("pathurl"));
    }
}
