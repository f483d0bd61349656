/*
 * Drives a PhotoGallery and its PhotoGalleryImageView with synthetic touch events under
 * Robolectric and checks the zoom scale the image reports after each gesture. The event helper
 * builds multi-pointer MotionEvents on one shared down time, so every gesture in a test reads as
 * one timed sequence. The first test chains double tap, flings, an over-wide pinch and a release,
 * so each assertion depends on the scale the previous steps left. The second test sends the same
 * kinds of input to a gallery with no adapter and expects nothing to be selected.
 */
package com.synezo.fooldreamlib.custom.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {
    /**
     * Taken once per test instance; each event's event time is this plus its offset, so offsets
     * such as 50 and 150 are gaps in milliseconds that the gesture detection sees.
     */
    private final long downTime = SystemClock.uptimeMillis();

    /**
     * Pointer i gets id i and x coordinate xs[i], always at y 200, so a gesture differs only
     * horizontally; the count of xs decides how many pointers the event carries.
     */
    private MotionEvent event(long at, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = coords[i].size = 1;
        }
        // The trailing arguments set meta state, button state, x and y precision, device, edge
        // flags, source and flags; only precision is non-zero.
        return MotionEvent.obtain(downTime, downTime + at, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void doubleTapZoomsPinchStaysInBoundsReleaseSpringsBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final PhotoGalleryImageView image = new PhotoGalleryImageView(activity);
        // A 200 by 100 bitmap in a 400 by 400 cell, so the image is wider than tall and has room
        // to move when zoomed.
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        PhotoGallery gallery = new PhotoGallery(activity);
        gallery.canTouch = true;
        gallery.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return image; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout item = new FrameLayout(parent.getContext());
                item.setLayoutParams(new Gallery.LayoutParams(400, 400));
                item.addView(image, new FrameLayout.LayoutParams(400, 400));
                return item;
            }
        });
        activity.setContentView(gallery, new ViewGroup.LayoutParams(400, 400));
        // Runs the posted layout work so the gallery has created and measured its one item before
        // the scale is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, image.getScale(), 0.001f);

        // Two taps at the same x with the second down 100 ms after the first up, which is the gap
        // a double tap needs; the test expects it to double the scale from 1 to 2.
        gallery.onTouchEvent(event(0, MotionEvent.ACTION_DOWN, 200));
        gallery.onTouchEvent(event(50, MotionEvent.ACTION_UP, 200));
        gallery.onTouchEvent(event(150, MotionEvent.ACTION_DOWN, 200));
        gallery.onTouchEvent(event(200, MotionEvent.ACTION_UP, 200));
        // Advances the clock 300 ms so anything the double tap posted runs before the scale is
        // read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(2f, image.getScale(), 0.01f);
        // flings that pan the zoomed image keep its zoom
        gallery.onFling(event(300, MotionEvent.ACTION_DOWN, 200), event(350, MotionEvent.ACTION_UP, 150), -500, 0);
        gallery.onFling(event(400, MotionEvent.ACTION_DOWN, 200), event(450, MotionEvent.ACTION_UP, 150), -500, 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2f, image.getScale(), 0.01f);

        // Puts pointer index 1 into the action bits, so these actions mean the second finger went
        // down or up rather than the first.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        gallery.onTouchEvent(event(1000, MotionEvent.ACTION_DOWN, 100));
        gallery.onTouchEvent(event(1010, pointerDown, 100, 500));
        gallery.onTouchEvent(event(1020, MotionEvent.ACTION_MOVE, 50, 550));
        // The span grows from 500 to 2600 pixels; the test expects the scale to stop at getMaxZoom
        // instead of following the fingers.
        gallery.onTouchEvent(event(1030, MotionEvent.ACTION_MOVE, -1000, 1600));
        assertEquals(image.getMaxZoom(), image.getScale(), 0.01f);
        gallery.onTouchEvent(event(1040, MotionEvent.ACTION_MOVE, 50, 550));
        // Back at the 500 pixel span the scale may fall below 1 while fingers are down; the spring
        // back to 1 is only expected after release.
        assertEquals(0.6f, image.getScale(), 0.01f);
        gallery.onTouchEvent(event(1050, pointerUp, 50, 550));
        gallery.onTouchEvent(event(1060, MotionEvent.ACTION_UP, 50));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1f, image.getScale(), 0.01f);

        // the next pinch starts from the scale the image sprang back to
        gallery.onTouchEvent(event(2000, MotionEvent.ACTION_DOWN, 100));
        gallery.onTouchEvent(event(2010, pointerDown, 100, 500));
        gallery.onTouchEvent(event(2020, MotionEvent.ACTION_MOVE, 50, 550));
        // The spans go 400, 500, then 600 pixels; the expected 1.2 equals 600 / 500 applied to the
        // sprung-back scale of 1, not to the earlier 0.6 or 2.
        gallery.onTouchEvent(event(2030, MotionEvent.ACTION_MOVE, 0, 600));
        assertEquals(1.2f, image.getScale(), 0.01f);
    }

    @Test
    public void anEmptyGalleryTakesDragsFlingsAndDoubleTaps() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // No adapter is set, so the gallery has no selected item and no image view.
        PhotoGallery gallery = new PhotoGallery(activity);
        gallery.canTouch = true;
        activity.setContentView(gallery);
        // with no item selected the gallery handles them itself, without an image to pass them to
        MotionEvent down = event(0, MotionEvent.ACTION_DOWN, 200), up = event(50, MotionEvent.ACTION_UP, 100);
        gallery.onScroll(down, up, 100, 0);
        gallery.onFling(down, up, -500, 0);
        gallery.onTouchEvent(down);
        gallery.onTouchEvent(event(50, MotionEvent.ACTION_UP, 200));
        gallery.onTouchEvent(event(150, MotionEvent.ACTION_DOWN, 200));
        gallery.onTouchEvent(event(200, MotionEvent.ACTION_UP, 200));
        // Reaching this line means none of the calls threw; the null selection confirms the
        // gallery stayed empty throughout.
        assertNull(gallery.getSelectedView());
    }
}
