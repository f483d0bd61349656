package com.synezo.fooldreamlib.custom.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its bitmap through a matrix: the base matrix fits the bitmap into the view (scale 1), the
 * supplementary matrix holds the user's zoom and pan on top of it.
 */
public class ImageViewTouchBase extends ImageView {

    private static final float MAX_ZOOM = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final Handler mHandler = new Handler();
    private Bitmap mBitmap;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        mSuppMatrix.reset();
        fitBitmap();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) fitBitmap();
    }

    // Scales the bitmap to fit the view, keeping its aspect ratio, and centres it.
    private void fitBitmap() {
        mBaseMatrix.reset();
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f, (getHeight() - mBitmap.getHeight() * scale) / 2f);
        }
        setImageMatrix(getImageViewMatrix());
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * The bitmap's bounds as shown, in view coordinates.
     */
    protected RectF getBitmapRect() {
        RectF rect = new RectF();
        if (mBitmap != null) {
            rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            getImageViewMatrix().mapRect(rect);
        }
        return rect;
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        center();
    }

    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    /**
     * Animates from the current scale to the given one with Cubic.easeOut.
     */
    public void zoomTo(float scale, final float centerX, final float centerY, final float durationMs) {
        final long startTime = SystemClock.uptimeMillis();
        final float oldScale = getScale();
        final float deltaScale = scale - oldScale;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                float time = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(Cubic.easeOut(time, oldScale, deltaScale, durationMs), centerX, centerY);
                if (time < durationMs) mHandler.postDelayed(this, 10);
            }
        });
    }

    protected void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
    }

    // Keeps the bitmap over the view: centred along an axis where it is smaller than the view,
    // otherwise with no gap at either edge.
    private void center() {
        RectF rect = getBitmapRect();
        float dx = axisShift(rect.left, rect.right, getWidth());
        float dy = axisShift(rect.top, rect.bottom, getHeight());
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    private static float axisShift(float start, float end, int size) {
        if (end - start < size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
