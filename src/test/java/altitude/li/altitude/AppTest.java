/*
 * Robolectric tests that drive the main screen and check its pager, bottom tab buttons, feedback
 * and rate buttons, plus the separate compass screen. Before every test, start builds a new
 * MapViewActivity and brings it to the resumed, visible state, and stop takes it through pause,
 * stop and destroy afterwards. The helpers click views by id, read which drawable resource a tab
 * button's top icon was built from, and assert the current page, the lit icon and the status-bar
 * colour together.
 */
package altitude.li.altitude;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import altitude.li.altitude.view.CompassView;

import com.pauloq.altitude.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 7, 8 and 16: the start, the tabs, feedback and rate, the compass screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private ActivityController<MapViewActivity> controller;
    private MapViewActivity activity;

    @Before
    public void start() {
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // and isShown can return true.
        controller = Robolectric.buildActivity(MapViewActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Takes the activity back down through every lifecycle step, so its teardown code runs
        // after each test.
        controller.pause().stop().destroy();
    }

    @Test
    public void startsOnTheMapPageWithThreePagesTabBarAndBanner() {
        NoScrollViewPager pager = activity.findViewById(R.id.viewPager);
        // The pager holds three pages and opens on the first one, the map page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.map).isShown());
        assertTrue(activity.findViewById(R.id.dangqianhaiba).isShown());
        assertSame(activity.findViewById(R.id.banner_view_containersave), activity.getBannerViewContainer());
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Only the type of the view held by the application object is checked.
        assertTrue(app.getView() instanceof CompassView);
    }

    @Test
    public void eachTabShowsItsPageLightsItsIconAndColoursTheStatusBar() {
        // The tabs are clicked in the page order 2, 1, 0, so every click changes the page, and the
        // last step can check that an earlier tab went back to its unlit icon.
        click(R.id.zhinanzhen);
        assertPage(2, R.id.zhinanzhen, R.mipmap.tab_icon_2_2, R.color.colorblack);
        assertTrue(activity.findViewById(R.id.gridView11).isShown());
        // Opening page 2 asks for read-external-storage permission with request code 101, which
        // the shadow records as its last request.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        click(R.id.haibazhaopian);
        assertPage(1, R.id.haibazhaopian, R.mipmap.tab_icon_3_2, R.color.colorblack);
        assertTrue(activity.findViewById(R.id.compass_pointer).isShown());

        click(R.id.dangqianhaiba);
        // Page 0 uses the topcol status-bar colour, while the other two pages use colorblack.
        assertPage(0, R.id.dangqianhaiba, R.mipmap.tab_icon_1_2, R.color.topcol);
        // A tab that is not current shows its _1 icon, and the current tab shows its _2 icon.
        assertEquals(R.mipmap.tab_icon_2_1, iconOf(R.id.zhinanzhen));
    }

    @Test
    public void feedbackOpensAMailChooserAndRateOpensTheMarket() {
        click(R.id.bt_feedback1);
        // getNextStartedActivity takes the oldest started intent off the shadow's queue, so the
        // intent from each click is read straight after that click.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent itself travels inside the chooser intent as its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The whole subject text is pinned, newline included.
        assertEquals("Suggestions-Altitude\n(V1.0-1),US, 35", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(R.id.bt_pingjia);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.pauloq.altitude", market.getDataString());
    }

    @Test
    public void compassScreenOpensPortraitOnTheCompassLayout() {
        // The compass screen runs on its own controller and is torn down within this test, apart
        // from the main screen that start built.
        ActivityController<CompassActivity> compass = Robolectric.buildActivity(CompassActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, compass.get().getRequestedOrientation());
        CompassView pointer = compass.get().findViewById(R.id.compass_pointer);
        assertTrue(pointer.isShown());
        // A drawable has to be set on the pointer; the view merely being present is not enough.
        assertNotNull(pointer.getDrawable());
        compass.pause().stop().destroy();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int iconOf(int buttonId) {
        // Index 1 of getCompoundDrawables is the top drawable, and its shadow remembers the
        // resource id it was created from.
        Drawable top = ((Button) activity.findViewById(buttonId)).getCompoundDrawables()[1];
        return shadowOf(top).getCreatedFromResId();
    }

    private void assertPage(int page, int buttonId, int litIcon, int statusColour) {
        assertEquals(page, ((NoScrollViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(litIcon, iconOf(buttonId));
        // getColor resolves the colour resource, so it can be compared with the window's
        // status-bar colour.
        assertEquals(activity.getResources().getColor(statusColour), activity.getWindow().getStatusBarColor());
    }
}
