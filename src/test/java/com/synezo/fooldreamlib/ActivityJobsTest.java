/*
 * Robolectric tests of the library's shared helpers against the app's own resources. The first
 * test checks that CommonValue has been initialised from the application and that GetResource
 * resolves strings, layouts, ids, arrays, drawables, dimensions, colours and styleables by name.
 * The second builds a drawer layout around a toolbar and checks what initToolbar sets. The third
 * checks the intents BaseGoActivity starts and the dialog shown when no activity can handle one.
 */
package com.synezo.fooldreamlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.synezo.timemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    /**
     * The application Robolectric creates for the test, whose startup is expected to have run
     * CommonValue.init.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesAreFoundByName() {
        assertEquals(app, CommonValue.context);
        assertEquals("com.synezo.timemanager", CommonValue.packageName);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, CommonValue.width);
        assertEquals("Done", GetResource.getString("synezo_done"));
        assertEquals(R.layout.synezo_palette, GetResource.getLayoutResId("synezo_palette"));
        assertEquals(R.id.toolbar, GetResource.getIdResId("toolbar"));
        // An unknown name resolves to 0 rather than throwing.
        assertEquals(0, GetResource.getIdResId("no_such_id"));
        assertEquals("Monday", GetResource.getStringArray("days_of_week")[1]);
        assertNotNull(GetResource.getDrawable("ic_repeat"));
        assertNotNull(GetResource.getMipmap("ic_clock_white_48dp"));
        assertEquals(app.getResources().getDimension(R.dimen.abc_action_bar_default_height_material), GetResource.getDimen("abc_action_bar_default_height_material"), 0);
        assertEquals(0xFFFF8A80, GetResource.getColor("sundayColor"));
        assertArrayEquals(R.styleable.Bar, GetResource.getStyleableArray("Bar"));
        assertEquals(R.styleable.Bar_title_color, GetResource.getStyleableId("Bar", "title_color"));
        // An unknown styleable gives null instead of an array.
        assertNull(GetResource.getStyleableArray("NoSuchStyleable"));
    }

    @Test
    public void toolbarGetsTitleBackIconMenuAndDrawerToggle() {
        BaseAppCompatActivity activity = Robolectric.setupActivity(BaseAppCompatActivity.class);
        DrawerLayout drawer = new DrawerLayout(activity);
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(R.id.toolbar);
        drawer.addView(toolbar, new DrawerLayout.LayoutParams(-1, -1));
        View menu = new View(activity);
        drawer.addView(menu, new DrawerLayout.LayoutParams(200, -1, GravityCompat.START));
        activity.setContentView(drawer);
        // Runs the main looper's pending work so the layout is attached before the toolbar is set
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // Passes the drawer so initToolbar installs a drawer toggle as the toolbar's navigation
        // icon.
        activity.initToolbar(R.string.app_name, true, R.menu.main_menu, drawer);
        assertEquals("Time Manager", toolbar.getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_add));
        DrawerArrowDrawable toggle = (DrawerArrowDrawable) toolbar.getNavigationIcon();
        // Opening without animation makes the toggle's progress reach 1 at once, showing it
        // follows the drawer.
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(1f, toggle.getProgress(), 0);

        // an app without a toolbar id gets the message, not a crash on null
        CommonValue.packageName = "com.synezo.none";
        try {
            activity.initToolbar(R.string.app_name, false);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("toolbarResId is null"));
        } finally {
            // CommonValue is static and shared by every test, so the real package name is restored
            // even when the assertion fails.
            CommonValue.packageName = app.getPackageName();
        }
    }

    /**
     * Pops the next intent the activity started, so each call below is checked against its own
     * intent.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void goStartsActivitiesPagesMapsSettingsAndShares() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        BaseGoActivity.goActivity(activity, Activity.class, false);
        assertEquals(Activity.class.getName(), next(activity).getComponent().getClassName());
        BaseGoActivity.goActivity(activity, Activity.class, bundle, false);
        assertEquals("value", next(activity).getStringExtra("key"));
        BaseGoActivity.goActivity(activity, Activity.class, 3, false);
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        BaseGoActivity.goActivity(activity, Activity.class, bundle, 7, true);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals("value", forResult.intent.getStringExtra("key"));
        // The final true argument makes goActivity finish the calling activity.
        assertTrue(activity.isFinishing());

        // A fresh activity, since the previous one was finished.
        activity = Robolectric.setupActivity(Activity.class);
        BaseGoActivity.goWebView(activity, "https://example.com/a");
        assertEquals(Uri.parse("https://example.com/a"), next(activity).getData());
        BaseGoActivity.goGoogleMap(activity, "25.03", "121.56");
        assertEquals("geo:25.03,121.56", next(activity).getDataString());
        BaseGoActivity.showGoogleMapAndPathPlanning(activity, "Taipei");
        assertEquals("https://maps.google.com.tw/maps?q=Taipei", next(activity).getDataString());
        BaseGoActivity.showGoogleMapAndPathPlanning(activity, 25.0, 121.5);
        // The space between latitude and longitude is encoded as %20 in the address.
        assertEquals("http://maps.google.com/maps?f=d&daddr=25.0%20121.5", next(activity).getDataString());
        BaseGoActivity.showGoogleMapAndPathPlanning(activity, 1.0, 2.0, 3.0, 4.0);
        assertEquals("http://maps.google.com/maps?f=d&saddr=1.0%202.0&daddr=3.0%204.0", next(activity).getDataString());
        BaseGoActivity.goLocationSetting(activity, 9, false);
        forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, forResult.intent.getAction());
        assertEquals(9, forResult.requestCode);
        Uri photo = Uri.parse("content://media/external/images/media/1");
        BaseGoActivity.shareImage(activity, photo);
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(photo, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // nothing can open it: a message dialog instead
        shadowOf(app).checkActivities(true);
        BaseGoActivity.goWebView(activity, "https://example.com/b");
        // (Robolectric's ActivityNotFoundException says the action)
        assertEquals(Intent.ACTION_VIEW, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
