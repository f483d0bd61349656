/*
 * A Gallery that, while canTouch is true, routes gestures to the image inside the selected item:
 * pinch zoom, double-tap zoom, and scrolls and flings that the image sees first. Each item is
 * expected to be a ViewGroup whose first child is a PhotoGalleryImageView. onTouchEvent feeds
 * every event to the scale and double-tap detectors, then to Gallery's own handling unless a pinch
 * is in progress. Gallery's own handling is what calls onScroll and onFling here. Zoom is clamped
 * between 0.6 and the image's max zoom, and a scale below 1 returns to 1 when the finger lifts.
 */
package com.synezo.fooldreamlib.custom.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

@SuppressLint("ClickableViewAccessibility")
public class PhotoGallery extends Gallery {
    /**
     * Gates all gesture handling. It is false by default, so callers must set it to true before
     * any touch does anything.
     */
    public boolean canTouch = false;
    public ScaleListener mScaleListener;
    public GestureListener mGestureListener;
    public GestureDetector mGestureDetector;
    public ScaleGestureDetector mScaleDetector;
    /**
     * Image that last consumed a fling. It is zoomed back to 1x once another image consumes a
     * fling.
     */
    private View lastView;

    public PhotoGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhotoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoGallery(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this. Calling it again replaces both detectors and their listeners.
     */
    public void init() {
        mScaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        if (canTouch) {
            // Assumes a selected item that is a ViewGroup wrapping the image as child 0; with no
            // item selected the gallery itself handles the fling.
            ViewGroup vg = (ViewGroup) getSelectedView();
            View view = vg == null ? null : vg.getChildAt(0);
            if (view instanceof PhotoGalleryImageView) {
                try {
                    // An exception from the image's handler is printed, and the fling is treated
                    // as not consumed.
                    result = ((PhotoGalleryImageView) view).mGestureListener.onFling(e1, e2, velocityX, velocityY);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Every branch inside this if/else leaves result false, so a fling on an image
                // never reports itself handled. Only the image's own onFling acts on it.
                if (result) {
                    if (null != lastView && lastView != view)
                        ((ImageViewTouchBase) lastView).zoomTo(1f, 50); // 缩小为1倍
                    lastView = view;
                    result = false;
                } else {
                    if (((PhotoGalleryImageView) view).getScale() == 1f) {
                        result = false;
                    } else {
                        result = false;
                    }

                }
            } else {
                result = super.onFling(e1, e2, velocityX, velocityY);
            }
        }
        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (canTouch) {
            // Uses the same child-0 lookup as onFling; the image's listener gets the scroll first.
            ViewGroup vg = (ViewGroup) getSelectedView();
            View view = vg == null ? null : vg.getChildAt(0);

            if (view instanceof PhotoGalleryImageView) {
                boolean result = ((PhotoGalleryImageView) view).mGestureListener
                        .onScroll(e1, e2, distanceX,
                                distanceY);
                // The gallery moves toward a neighbouring item only when the image's listener
                // returns true.
                if (result) {
                    super.onScroll(e1, e2, distanceX, distanceY);
                }
            } else {
                super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
        // Returns false in every case, including when canTouch is false.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canTouch) {
            // The scale and double-tap detectors see every event first. During a pinch the gallery
            // gets none, so it does not scroll while zooming.
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            if (!mScaleDetector.isInProgress()) {
                super.onTouchEvent(event);
            }
            int action = event.getAction();
            // ACTION_MASK strips the pointer-index bits. ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // keep their own codes and match neither case.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ViewGroup vg = (ViewGroup) getSelectedView();
                    if (vg != null) {
                        // Unlike onFling, this cast is not guarded by instanceof. The DOWN event
                        // is passed on so the image's listener sees where the gesture starts.
                        PhotoGalleryImageView image = (PhotoGalleryImageView) vg
                                .getChildAt(0);
                        image.mGestureListener.onDown(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ViewGroup vg2 = (ViewGroup) getSelectedView();
                    if (vg2 != null) {
                        PhotoGalleryImageView image = (PhotoGalleryImageView) vg2
                                .getChildAt(0);
                        // A pinch can leave the scale as low as 0.6. On finger up anything under 1
                        // springs back, for example 0.8 goes to 1.
                        if (image.getScale() < 1f)
                            image.zoomTo(1f, 50); // 缩小为1倍
                    }
                    break;
            }
        }
        // The event is always consumed, even when canTouch is false.
        return true;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            ViewGroup vg = (ViewGroup) getSelectedView();
            // With no selected item, the default double-tap handling runs and nothing is zoomed.
            if (vg == null)
                return super.onDoubleTap(e);
            PhotoGalleryImageView image = (PhotoGalleryImageView) vg
                    .getChildAt(0);
            float scale = image.getScale();
            // onDoubleTapPost picks the next scale from the current one. The result is then
            // clamped to [0.6, maxZoom], so 0.5 becomes 0.6 and anything above max becomes max.
            float targetScale = image.onDoubleTapPost(scale, image.getMaxZoom());
            targetScale = Math.min(image.getMaxZoom(), Math.max(targetScale, 0.6f));
            // The animated zoomTo also stores the scale, so the next pinch scales from it.
            image.zoomTo(targetScale, e.getX(), e.getY(), 200);
            image.invalidate();
            return super.onDoubleTap(e);
        }
    }

    class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ViewGroup vg = (ViewGroup) getSelectedView();
            // With no selected item, the event is still reported as handled so the detector keeps
            // tracking the pinch.
            if (vg == null)
                return true;
            PhotoGalleryImageView image = (PhotoGalleryImageView) vg
                    .getChildAt(0);
            // Scale compounds from the stored factor, for example 2.0 × 1.1 = 2.2, which is then
            // clamped to [0.6, maxZoom].
            float targetScale = image.mCurrentScaleFactor
                    * detector.getScaleFactor();
            targetScale = Math.min(image.getMaxZoom(),
                    Math.max(targetScale, 0.6f));
            image.zoomTo(targetScale, detector.getFocusX(),
                    detector.getFocusY());
            // The clamped value is stored so the next onScale call builds on it, not on the scale
            // at the start of the pinch.
            image.mCurrentScaleFactor = Math.min(image.getMaxZoom(),
                    Math.max(targetScale, 0.6f));
            image.mDoubleTapDirection = 1;
            PhotoGallery.this.invalidate();
            return true;
        }

    }

}
