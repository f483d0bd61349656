package com.synezo.fooldreamlib.custom.media;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The zoomable image of a PhotoGallery item. The gallery hands it its gestures: a zoomed image
 * pans under a scroll or fling, and lets the gallery move on only once it stands at an edge.
 */
public class PhotoGalleryImageView extends ImageViewTouchBase {

    public GestureListener mGestureListener = new GestureListener();
    /**
     * The scale the gallery's pinch scales from.
     */
    public float mCurrentScaleFactor = 1f;
    /**
     * 1 while double taps zoom in, -1 once the next one zooms back out.
     */
    public int mDoubleTapDirection = 1;

    public PhotoGalleryImageView(Context context) {
        super(context);
    }

    public PhotoGalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animated zooms, such as the gallery's spring-back to 1, also set the scale a pinch starts from.
     */
    @Override
    public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
        mCurrentScaleFactor = scale;
        super.zoomTo(scale, centerX, centerY, durationMs);
    }

    /**
     * Double taps double the scale up to maxZoom, then the next one goes back to 1.
     */
    public float onDoubleTapPost(float scale, float maxZoom) {
        if (mDoubleTapDirection == 1 && scale < maxZoom) {
            float next = Math.min(scale * 2f, maxZoom);
            if (next >= maxZoom) mDoubleTapDirection = -1;
            return next;
        }
        mDoubleTapDirection = 1;
        return 1f;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Returns whether the gallery may scroll on: the image is not zoomed, or it stands at the
         * edge it is dragged away from.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getScale() <= 1f) return true;
            RectF rect = getBitmapRect();
            boolean atEdge = (distanceX > 0 && rect.right <= getWidth()) || (distanceX < 0 && rect.left >= 0);
            panBy(-distanceX, -distanceY);
            return atEdge;
        }

        /**
         * A zoomed image glides a tenth of a second's travel and consumes the fling.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (getScale() <= 1f) return false;
            panBy(velocityX / 10f, velocityY / 10f);
            return true;
        }
    }
}
