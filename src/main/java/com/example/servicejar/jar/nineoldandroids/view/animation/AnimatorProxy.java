/*
 * Emulates post-3.0 view properties (alpha, translation, scale, rotation, pivot, position) on
 * older views. It does this by registering itself as the view's zero-length, fill-after Animation,
 * so every draw calls applyTransformation, which turns the stored fields into an alpha and a
 * matrix. wrap() keeps one proxy per view in a weak map and rebuilds it when the view no longer
 * carries it. Each geometric setter records the current on-screen bounds, changes its field, then
 * asks the parent to redraw the union of old and new bounds. Drawing and invalidation share
 * buildMatrix, so both use the same transform.
 */
package com.example.servicejar.jar.nineoldandroids.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A proxy class to allow for modifying pre-3.0 view's that do not have
 * {@link android.view.View#setTranslationX(float)} and similar methods.
 * AnimatorProxy sets itself as the animation of its target View, so there is no need to
 * call startAnimation(). After construction, alpha, translationX, translationY,
 * etc can be set, and the View will automatically be invalidated.
 */
public final class AnimatorProxy extends Animation
{
 
    /**
     * Whether or not the current running platform needs to be proxied.
     */
    public static final boolean NEEDS_PROXY = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
 		
    /**
     * A map of recently created proxies for their views, needed to keep a reference to an
     * initialized AnimatorProxy so that the calling code is sure to be using the same
     * object when acting on a single view.
     */
    private static final WeakHashMap<View, AnimatorProxy> PROXIES =
            new WeakHashMap<View, AnimatorProxy>();

    /**
     * Returns the AnimatorProxy attached to the view, creating a new one if none is attached.
     *
     * @param view The view to obtain the proxy for
     *
     * @return A valid AnimatorProxy proxy instance
     */
    public static AnimatorProxy wrap(View view)
    {
        // The map is weak on its keys, and the proxy holds its view only through a WeakReference,
        // so an entry does not keep its own view alive; once the view is collected the entry drops
        // out.
        AnimatorProxy proxy = PROXIES.get(view);
        // This checks if the proxy already exists and whether it still hooked up to the same view.
        // The view could have been removed from its parent and lost its animation, for example.
        if (proxy == null || proxy != view.getAnimation())
        {
            // The constructor installs the new proxy as the view's animation, so the check above
            // passes for this view until something replaces its animation.
            proxy = new AnimatorProxy(view);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }

    /** Returns the alpha that should be used for drawing this view. */
    public float getAlpha()
    {
        return mAlpha;
    }

    /** Returns the translation that should be applied to this view. */
    public float getTranslationX()
    {
        return translationX;
    }

    /** Returns the translation that should be applied to this view. */
    public float getTranslationY()
    {
        return translationY;
    }

    /** Returns the scaling factor applied to this view. */
    public float getScaleX()
    {
        return scaleX;
    }

    /** Returns the scaling factor applied to this view. */
    public float getScaleY()
    {
        return scaleY;
    }

    /** Returns the degrees that this view is rotated around the pivot point. */
    public float getRotation()
    {
        return rotation;
    }

    /** Returns the degrees that this view is rotated around the pivot point. */
    public float getRotationX()
    {
        return rotationX;
    }

    /** Returns the degrees that this view is rotated around the pivot point. */
    public float getRotationY()
    {
        return rotationY;
    }

    /** Returns the x location of the pivot point. */
    public float getPivotX()
    {
        return pivotX;
    }

    /** Returns the y location of the pivot point. */
    public float getPivotY()
    {
        return pivotY;
    }

    /** Returns the left position of this view. */
    public float getX()
    {
        final View view = viewRef.get();
        // Reports the layout left plus the proxy's translation, the inverse of setX; for example
        // left 20 and translationX 30 give 50. A collected view reports 0.
        return view == null ? 0 : view.getLeft() + translationX;
    }

    /** Returns the top position of this view. */
    public float getY()
    {
        final View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    /** Returns the x scroll location of the view. */
    public int getScrollX()
    {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    /** Returns the y scroll location of the view. */
    public int getScrollY()
    {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    /**
     * Sets the alpha of this view.
     */
    public void setAlpha(float alpha)
    {
        // Alpha moves no pixels outside the view, so only the view itself is invalidated, not the
        // union of bounds the geometric setters use. Setting the same value again does nothing.
        if (mAlpha != alpha)
        {
            mAlpha = alpha;
            View view = viewRef.get();
            if (view != null)
            {
                view.invalidate();
            }
        }
    }

    /** Sets the translation that should be applied to the view. */
    public void setTranslationX(float translationX)
    {
        // Every geometric setter keeps this order: snapshot bounds with the old value, store the
        // new value, then invalidate old plus new bounds. Storing first would make both snapshots
        // equal and leave the vacated area undrawn.
        if (this.translationX != translationX)
        {
            // enforce new translationX
            saveBoundsBefore();
            this.translationX = translationX;
            invalidateChangedBounds();
        }
    }

    /** Sets the translation that should be applied to the view. */
    public void setTranslationY(float translationY)
    {
        if (this.translationY != translationY)
        {
            // enforce new translationY
            saveBoundsBefore();
            this.translationY = translationY;
            invalidateChangedBounds();
        }
    }

    /** Sets the scaling factor of the x dimension that is applied to the view. */
    public void setScaleX(float scaleX)
    {
        if (this.scaleX != scaleX)
        {
            saveBoundsBefore();
            this.scaleX = scaleX;
            invalidateChangedBounds();
        }
    }

    /** Sets the scaling factor of the y dimension that is applied to the view. */
    public void setScaleY(float scaleY)
    {
        if (this.scaleY != scaleY)
        {
            // enforce new scaleY
            saveBoundsBefore();
            this.scaleY = scaleY;
            invalidateChangedBounds();
        }
    }

    /** Sets the degrees the view is rotated around the pivot point. */
    public void setRotation(float rotation)
    {
        if (this.rotation != rotation)
        {
            // enforce new rotation
            saveBoundsBefore();
            this.rotation = rotation;
            invalidateChangedBounds();
        }
    }

    /** Sets the degrees the view is rotated around the horizontal axis through the pivot point. */
    public void setRotationX(float rotationX)
    {
        if (this.rotationX != rotationX)
        {
            // enforce new rotationX
            saveBoundsBefore();
            this.rotationX = rotationX;
            invalidateChangedBounds();
        }
    }

    /** Sets the degrees the view is rotated around the vertical axis through the pivot point. */
    public void setRotationY(float rotationY)
    {
        if (this.rotationY != rotationY)
        {
            // enforce new rotationY
            saveBoundsBefore();
            this.rotationY = rotationY;
            invalidateChangedBounds();
        }
    }

    /** Sets the x location of the point around which the view is {@link #setRotation(float) rotated}. */
    public void setPivotX(float pivotX)
    {
        // Either pivot setter switches buildMatrix from the view-centre default to both stored
        // pivot fields. Setting only pivotX on a 100x80 view therefore gives a pivot of (pivotX,
        // 0), not (pivotX, 40). The first call always runs, even when the value equals the default
        // 0.
        if (!hasPivot || this.pivotX != pivotX)
        {
            // enforce new pivotX
            saveBoundsBefore();
            hasPivot = true;
            this.pivotX = pivotX;
            invalidateChangedBounds();
        }
    }

    /** Sets the y location of the point around which the view is {@link #setRotation(float) rotated}. */
    public void setPivotY(float pivotY)
    {
        if (!hasPivot || this.pivotY != pivotY)
        {
            // enforce new pivotY
            saveBoundsBefore();
            hasPivot = true;
            this.pivotY = pivotY;
            invalidateChangedBounds();
        }
    }

    /** Set the left position of this view. */
    public void setX(float x)
    {
        final View view = viewRef.get();
        if (view != null)
        {
            // Converts an absolute left position into a translation relative to the current layout
            // left; with left 20, setX(50) stores translationX 30. Nothing happens once the view
            // is collected.
            setTranslationX(x - view.getLeft());
        }
    }

    /** Set the top position of this view. */
    public void setY(float y)
    {
        final View view = viewRef.get();
        if (view != null)
        {
            setTranslationY(y - view.getTop());
        }
    }

    /** Set the x position of this view. */
    public void setScrollX(int x)
    {
        final View view = viewRef.get();
        if (view != null)
        {
            // Scrolling is delegated to the view itself and keeps the other axis at its current
            // scroll value; it is not part of the drawn matrix.
            view.scrollTo(x, view.getScrollY());
        }
    }

    /** Set the y position of this view. */
    public void setScrollY(int y)
    {
        final View view = viewRef.get();
        if (view != null)
        {
            view.scrollTo(view.getScrollX(), y);
        }
    }

    /**
     * Reused by buildMatrix for the 3D rotations.
     */
    private final Camera camera = new Camera();

    // Values for the animation fields
    private float mAlpha = 1;
    private final WeakReference<View> viewRef; // animation target

    /**
     * Defaults describe an untransformed view: scale 1, alpha 1, zero rotation and zero
     * translation.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotation, rotationX, rotationY;
    private float translationX, translationY;
    /**
     * False until a pivot setter runs; while false, buildMatrix uses the view centre as pivot.
     */
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;
    /**
     * Scratch rectangles: saveBoundsBefore fills boundsBefore and invalidateChangedBounds reads
     * it, so a setter must call them in that order.
     */
    private final RectF boundsBefore = new RectF();
    private final RectF boundsAfter = new RectF();
    /**
     * Scratch matrix used only by computeBounds; drawing writes into the Transformation's own
     * matrix instead.
     */
    private final Matrix matrix = new Matrix();

    // Private constructor to enforce construction through wrap()
    private AnimatorProxy(View view)
    {
        setDuration(0); // perform transformation immediately
        setFillAfter(true); // persist transformation beyond duration
        // Registering as the view's animation makes the framework call applyTransformation
        // whenever the view is drawn, without startAnimation.
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        final View view = viewRef.get();
        if (view != null)
        {
            // interpolatedTime is ignored: the current field values are applied on every frame, so
            // a setter's change shows at the next redraw.
            t.setAlpha(mAlpha);
            buildMatrix(t.getMatrix(), view);
        }
    }

    private void buildMatrix(Matrix matrix, View view)
    {
        final float w = view.getWidth();
        final float h = view.getHeight();
        final boolean hasPivot = this.hasPivot;
        // The pivot is in view-local pixels; without an explicit pivot it is the centre, e.g. (50,
        // 40) for a 100x80 view.
        final float px = hasPivot ? this.pivotX : w / 2f;
        final float py = hasPivot ? this.pivotY : h / 2f;

        final float rx = this.rotationX;
        final float ry = this.rotationY;
        final float rz = this.rotation;
        if (rx != 0 || ry != 0 || rz != 0)
        {
            final Camera camera = this.camera;
            // save and restore bracket the rotations so the shared camera starts from its neutral
            // state on every call.
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(matrix);
            camera.restore();
            // Shifting by minus the pivot before and plus the pivot after makes the rotation turn
            // around the pivot instead of the view's top-left corner.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        final float sx = this.scaleX;
        final float sy = this.scaleY;
        if (sx != 1.0f || sy != 1.0f)
        {
            matrix.postScale(sx, sy);
            // postScale scales about the origin, so this translation pulls the pivot back to its
            // place. For w = 100, px = 50 and sx = 2, the pivot lands at 100 and is moved by
            // -(50/100)*(200-100) = -50, back to 50.
            matrix.postTranslate(-(px / w) * (sx * w - w), -(py / h) * (sy * h - h));

        }
        // Translation is concatenated last, in pixels, so it is neither scaled nor rotated.
        matrix.postTranslate(this.translationX, this.translationY);
    }

    private void saveBoundsBefore()
    {
        final View view = viewRef.get();
        if (view != null)
        {
            // Captured with the old field values, before the calling setter changes them.
            computeBounds(boundsBefore, view);
        }
    }

    private void invalidateChangedBounds()
    {
        final View view = viewRef.get();
        if (view != null)
        {
            // Invalidation goes through the parent because the transformed view can draw outside
            // its own layout rectangle; without a parent nothing is redrawn.
            final View parent = (View) view.getParent();
            if (parent != null)
            {

                RectF after = boundsAfter;
                computeBounds(after, view);
                // The union with the pre-change bounds makes the area the view is leaving repaint
                // as well.
                after.union(boundsBefore);
                // floor and ceil round outwards so partly covered edge pixels are included.
                parent.invalidate((int) Math.floor(after.left), (int) Math.floor(after.top),
                        (int) Math.ceil(after.right), (int) Math.ceil(after.bottom));
            }

        }
    }

    private void computeBounds(RectF bounds, View view)
    {
        // Starts from the view's own rectangle in local coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = this.matrix;
        // Reset is needed because, with no rotation set, buildMatrix only concatenates scale and
        // translation onto whatever the matrix already holds.
        matrix.reset();
        buildMatrix(matrix, view);
        // mapRect yields the axis-aligned box around the transformed corners, still in view-local
        // coordinates.
        matrix.mapRect(bounds);
        // Shifted by the layout position into the parent's coordinates, which
        // invalidateChangedBounds hands to the parent.
        bounds.offset(view.getLeft(), view.getTop());

        // Straighten coords if rotations flipped them
        if (bounds.right < bounds.left)
        {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top)
        {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }
}
