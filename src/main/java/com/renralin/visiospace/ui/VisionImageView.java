/*
 * An ImageView that either draws like a normal ImageView or draws its bitmap scaled to cover the
 * view and lets the user drag it. Each setImage call caches the drawable and resets the scale to
 * -1, and the next onDraw works out the scale from the view and bitmap sizes. Scrolls move the
 * origin imgOriX/imgOriY through setImageOriginWithCheck, which clamps it, and onDraw maps the
 * visible part of the bitmap onto the view. Every touch goes through a GestureDetector, which
 * turns single taps into calls on the listener given to setOnClickListener.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class VisionImageView extends ImageView {

    boolean enable_drag = true;
    /**
     * A negative value means the scale is not computed yet, and onDraw fills it in; setImgScale
     * can preset it.
     */
    float img_scale_ratio = -1;
    /**
     * fit_view_width records which axis set the scale; must_fit_height forces the height scale.
     */
    boolean fit_view_width, must_fit_height = false;

    /**
     * Source and destination rectangles are reused on every draw rather than allocated each time.
     */
    Rect imgRect = new Rect();
    Rect viewRect = new Rect();
    Drawable mDrawable;

    boolean showAsImageView = false;

    public VisionImageView(Context context) {
        this(context, null, 0);
    }

    public VisionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The cached mDrawable wins over getDrawable(). No drawable, or a non-bitmap one, answers
     * null, so custom drawing supports bitmaps only.
     */
    Bitmap getDrawingBitmap() {
        Drawable d = null;
        if(mDrawable != null) d = mDrawable;
        else d = this.getDrawable();

        if(!(d instanceof BitmapDrawable))
            return null;

        BitmapDrawable bd = (BitmapDrawable) d;

        return bd.getBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        Resources r = this.getResources();
        // Cached so that getDrawingBitmap sees the resource's drawable. The scale is reset because
        // the new image may differ in size; the origin is left unchanged.
        mDrawable = r.getDrawable(resId);

        img_scale_ratio = -1;

        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mDrawable = new BitmapDrawable(bm);

        img_scale_ratio = -1;

        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mDrawable = drawable;

        img_scale_ratio = -1;

        invalidate();
    }

    View.OnClickListener clickListener;
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Not passed to super, so View's own click handling never sees it; onSingleTapConfirmed
        // calls it instead.
        clickListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(showAsImageView) {  //image view
            super.onDraw(canvas);
            return;
        }

        int view_left = getPaddingLeft();
        int view_top = getPaddingTop();
        // Sizes exclude padding; the padding offset is added back just before drawing.
        int view_width = getWidth() - view_left - getPaddingRight();
        int view_height = getHeight() - view_top - getPaddingBottom();
        Bitmap b = getDrawingBitmap();
        if(b == null) return;
        int img_width = b.getWidth();
        int img_height = b.getHeight();

        // Computed once per image, taking the larger of the two scales so the image covers the
        // view. Example: a 400x300 view and an 800x200 bitmap give 0.5 and 1.5; 1.5 wins, and the
        // 1200x300 result fills the height and overflows the width.
        if(img_scale_ratio < 0) {
            float width_scale = (float)view_width / (float)img_width;
            float height_scale = (float)view_height / (float)img_height;

            // The height scale is used even if the width is then left uncovered, and
            // fit_view_width is not updated.
            if(must_fit_height) img_scale_ratio = height_scale;

            else if(width_scale < height_scale) {
                fit_view_width = false;
                img_scale_ratio = height_scale;
            }
            else {
                fit_view_width = true;
                img_scale_ratio = width_scale;
            }
        }

        int img_scaled_width = (int)(img_width * img_scale_ratio);
        int img_scaled_height = (int)(img_height * img_scale_ratio);

        int img_right = imgOriX + img_scaled_width;
        int img_bottom = imgOriY + img_scaled_height;

        ////  x-axis
        if(imgOriX <= 0) {
            viewRect.left = 0;
            // Skips the source pixels that lie left of the view. Example: imgOriX -300 at scale
            // 1.5 starts the source at x 200.
            imgRect.left = (int)((-imgOriX) / img_scale_ratio);
        }
        else {
            viewRect.left = imgOriX;
            imgRect.left = 0;
        }
        // An image entirely left of the view draws nothing; the y-axis check below does the same
        // for an image entirely above it.
        if(img_right <= 0) return;
        else {
            if(img_right >= view_width)
                viewRect.right = viewRect.left + view_width;
            else
                viewRect.right = img_right - viewRect.left;
        }
        // Source width is the destination width divided by the scale, so a 400-pixel span at 1.5
        // reads 266 source pixels.
        imgRect.right = imgRect.left + (int)((viewRect.right - viewRect.left) / img_scale_ratio);

        ////  y-axis
        if(imgOriY <= 0) {
            viewRect.top = 0;
            imgRect.top = (int)((-imgOriY) / img_scale_ratio);
        }
        else {
            viewRect.top = imgOriY;
            imgRect.top = 0;
        }
        if(img_bottom <= 0) return;
        else {
            if(img_bottom >= view_height)
                viewRect.bottom = viewRect.top + view_height;
            else
                viewRect.bottom =  img_bottom - viewRect.top;
        }

        imgRect.bottom = imgRect.top + (int)((viewRect.bottom - viewRect.top) / img_scale_ratio);

        viewRect.left += view_left; viewRect.right += view_left;
        viewRect.top += view_top; viewRect.bottom += view_top;
        // imgPaint carries the alpha set by setImgAlpha.
        canvas.drawBitmap(b, imgRect, viewRect, imgPaint);
    }

    /**
     * Keeps the scaled image covering the content area: on each axis the origin must stay between
     * view size minus scaled size and 0. Example: a 400 view with a 1200 image allows -800 to 0,
     * so -900 becomes -800. It relies on img_scale_ratio already having been set by onDraw or
     * setImgScale.
     */
    private boolean checkXYOutBoundary(boolean correct) {
        boolean out = false;

        int view_left = getPaddingLeft();
        int view_top = getPaddingTop();
        int view_width = getWidth() - view_left - getPaddingRight();
        int view_height = getHeight() - view_top - getPaddingBottom();
        Bitmap b = getDrawingBitmap();
        if(b == null) return false;
        int img_width = b.getWidth();
        int img_height = b.getHeight();

        int img_scaled_width = (int)(img_width * img_scale_ratio);
        int img_scaled_height = (int)(img_height * img_scale_ratio);

        if (imgOriX > 0) {
            // With correct false, the first axis found out of range returns at once, without
            // checking the rest.
            if(!correct) return true;

            imgOriX = 0;
            out = true;
        } else if (imgOriX < (view_width - img_scaled_width)) {
            if(!correct) return true;

            imgOriX = view_width - img_scaled_width;
            out = true;
        }

        if (imgOriY > 0) {
            if(!correct) return true;

            imgOriY = 0;
            out = true;
        } else if (imgOriY < (view_height - img_scaled_height)) {
            if(!correct) return true;

            imgOriY = view_height - img_scaled_height;
            out = true;
        }

        return out;
    }

    GestureDetector mDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true keeps the detector receiving the rest of the gesture. A view
                    // that neither drags nor has a click listener leaves the touch to its parent.
                    return enable_drag || clickListener != null;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (enable_drag) {
                        // distanceX is the movement since the previous scroll event, positive when
                        // the finger moves left, so subtracting it moves the image with the
                        // finger.
                        int x = (int) (imgOriX - distanceX);
                        int y = (int) (imgOriY - distanceY);
                        setImageOriginWithCheck(x, y, true);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Flings are consumed but cause no motion.
                    return enable_drag;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if(clickListener != null)
                        clickListener.onClick(VisionImageView.this);
                    // The tap is consumed even when no listener is set.
                    return true;
                }
            });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so the view's built-in click and long-press handling
        // does not run.
        return mDetector.onTouchEvent(event);
    }

    public boolean isEnableDrag() {
        return enable_drag;
    }

    public void setEnableDrag(boolean enable) {
        this.enable_drag = enable;
    }

    public float getImgScale() {
        return img_scale_ratio;
    }

    public void setImgScale(float scale) {
        // The value stays until the next setImage call or setMustFitHeight resets it; no redraw is
        // requested.
        this.img_scale_ratio = scale;
    }

    int imgOriX, imgOriY;
    //must run in ui thread
    public int getImageOriginX() { return imgOriX; }
    public int getImageOriginY() { return imgOriY; }

    //must run in ui thread
    public boolean setImageOriginWithCheck(int x, int y, boolean refresh) {
        // The old origin is kept so a redraw happens only if clamping left a changed origin; the
        // result reports whether clamping occurred, not whether the origin moved.
        int oldx = imgOriX, oldy = imgOriY;
        imgOriX = x; imgOriY = y;
        boolean out = checkXYOutBoundary(true);

        if(!(oldx == imgOriX && oldy == imgOriY) && refresh)
            this.invalidate();
        return out;
    }

    ////////////// about alpha //////////////
    Paint imgPaint = new Paint();
    public void setImgAlpha(int alpha) {
        imgPaint.setAlpha(alpha);
        invalidate();
    }
    public int getImgAlpha() {
        return imgPaint.getAlpha();
    }

    ////////////// about height //////////////
    public void setMustFitHeight(boolean mustFitHeight) {
        must_fit_height = mustFitHeight;
        // Reset so the next draw recomputes the scale under the new rule.
        img_scale_ratio = -1;
        invalidate();
    }

    public void setShowAsImageView(boolean asImageView) {
        showAsImageView = asImageView;
        invalidate();
    }

    public boolean getShowAsImageView() {
        return showAsImageView;
    }
}
