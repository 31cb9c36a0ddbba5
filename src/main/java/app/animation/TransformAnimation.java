package app.animation;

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
 * Animation that provides transformation of rotation, scale, and translation.
 */
public final class TransformAnimation extends Animation {

	/**
	 * True when the running platform is older than Honeycomb. Build.VERSION.SDK is a string, so it
	 * is parsed before comparing with the version code.
	 */
	public static final boolean isPreHoneycomb = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Holds one animation per view. Keys are weak, so an entry goes away once its view is
	 * collected.
	 */
	private static final WeakHashMap<View, TransformAnimation> instances = new WeakHashMap<>();

	/**
	 * The reference to the view
	 */
	private final WeakReference<View> viewRef;

	/**
	 * A temporary camera object that could be used for computing matrix transforms
	 */
	private final Camera camera = new Camera();

	/**
	 * The view's alpha value
	 */
	private float alpha = 1;

	/**
	 * The flag indicating if a pivot point is set, so we know whether or not touse it for transformations
	 */
	private boolean hasPivot;

	/**
	 * The x and y pivot point values
	 */
	private float pivotX, pivotY;

	/**
	 * The float value of rotation around the x axis
	 */
	private float rotationX;

	/**
	 * The float value of rotation around the y axis
	 */
	private float rotationY;

	/**
	 * The float value of rotation around the z axis
	 */
	private float rotationZ;

	/**
	 * The float value of the scale in the x direction
	 */
	private float scaleX = 1;

	/**
	 * The float value of the scale in the y direction
	 */
	private float scaleY = 1;

	/**
	 * The float value of the translation in the x direction
	 */
	private float translationX;

	/**
	 * The float value of the translation in the y direction
	 */
	private float translationY;

	/**
	 * The old bounds used for fast computation of animation positions
	 */
	private final RectF oldBounds = new RectF();

	/**
	 * The new bounds used for fast computation of animation positions
	 */
	private final RectF newBounds = new RectF();

	/**
	 * The matrix used for computation of animation positions
	 */
	private final Matrix matrix = new Matrix();

	/**
	 * Zero duration with fill-after keeps the transform applied for good, so each setter acts as
	 * an immediate property change rather than a timed animation.
	 */
	private TransformAnimation(View view) {
		super();

		// disable animations
		setDuration(0);
		setFillAfter(true);

		// getOrCreate compares against view.getAnimation() to tell whether this instance is still
		// the attached one.
		view.setAnimation(this);
		viewRef = new WeakReference<>(view);
	}

	/**
	 * Order is rotation about the pivot, then scale about the pivot, then translation. With no
	 * pivot set, the pivot is the view's centre.
	 */
	private void computeMatrix(Matrix matrix, View view) {
		float w = view.getWidth();
		float h = view.getHeight();
		float px = hasPivot ? pivotX : w / 2;
		float py = hasPivot ? pivotY : h / 2;
		float rx = rotationX;
		float ry = rotationY;
		float rz = rotationZ;
		if (rx != 0 || ry != 0 || rz != 0) {
			Camera c = camera;
			c.save();
			c.rotateX(rx);
			c.rotateY(ry);
			c.rotateZ(-rz);
			c.getMatrix(matrix);
			c.restore();
			// Moves the rotation centre from the origin to the pivot: shift the pivot to 0,0,
			// rotate, then shift back.
			matrix.preTranslate(-px, -py);
			matrix.postTranslate(px, py);
		}
		float sx = scaleX;
		float sy = scaleY;
		if (sx != 1 || sy != 1) {
			matrix.postScale(sx, sy);
			// Keeps the pivot fixed while scaling. For example, w=100, px=50, sx=2 gives a shift
			// of -(0.5)*(200-100) = -50.
			matrix.postTranslate(-(px / w) * (sx * w - w),
								 -(py / h) * (sy * h - h));
		}
		matrix.postTranslate(translationX, translationY);
	}

	public static TransformAnimation getOrCreate(View view) {
		TransformAnimation anim = instances.get(view);
		// A new instance is made when none exists or the view's animation has since been replaced
		// or cleared.
		if (anim == null || anim != view.getAnimation()) {
			anim = new TransformAnimation(view);
			instances.put(view, anim);
		}
		return anim;
	}

	/**
	 * Fills r with the view's transformed rectangle in parent coordinates, with left<=right and
	 * top<=bottom, so union and outward rounding work.
	 */
	private void computeBounds(RectF r, View view) {
		float w = view.getWidth();
		float h = view.getHeight();

		r.set(0, 0, w, h);

		Matrix matrix = this.matrix;
		matrix.reset();
		computeMatrix(matrix, view);
		matrix.mapRect(r);
		r.offset(view.getLeft(), view.getTop());
		if (r.right < r.left) {
			float f = r.left;
			r.left = r.right;
			r.right = f;
		}
		if (r.bottom < r.top) {
			float f = r.top;
			r.top = r.bottom;
			r.bottom = f;
		}
	}

	/**
	 * Redraws the union of the old and new areas in the parent so no trace of the old position
	 * stays on screen. Does nothing once the view is collected or detached.
	 */
	private void invalidateBounds() {
		View v = viewRef.get();
		if (v == null || v.getParent() == null) {
			return;
		}

		RectF r = newBounds;
		computeBounds(r, v);
		r.union(oldBounds);
		((View)v.getParent()).invalidate(
				(int)Math.floor(r.left),
				(int)Math.floor(r.top),
				(int)Math.ceil(r.right),
				(int)Math.ceil(r.bottom));
	}

	/**
	 * Must run before a field changes, so oldBounds holds the area drawn with the previous values.
	 */
	private void captureBounds() {
		View view = viewRef.get();
		if (view != null) {
			computeBounds(oldBounds, view);
		}
	}

	/**
	 * Every bounds-affecting setter follows this order: capture the old bounds, assign, then
	 * invalidate. Equal values are a no-op.
	 */
	public void setRotationY(float rotationY) {
		if (this.rotationY != rotationY) {
			captureBounds();
			this.rotationY = rotationY;
			invalidateBounds();
		}
	}

	public void setScaleX(float scaleX) {
		if (this.scaleX != scaleX) {
			captureBounds();
			this.scaleX = scaleX;
			invalidateBounds();
		}
	}

	public void setScaleY(float scaleY) {
		if (this.scaleY != scaleY) {
			captureBounds();
			this.scaleY = scaleY;
			invalidateBounds();
		}
	}

	public void setTranslationX(float translationX) {
		if (this.translationX != translationX) {
			captureBounds();
			this.translationX = translationX;
			invalidateBounds();
		}
	}

	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			captureBounds();
			this.translationY = translationY;
			invalidateBounds();
		}
	}

	/**
	 * Converts an absolute position into a translation relative to the view's layout left edge.
	 */
	public void setX(float x) {
		View v = viewRef.get();
		if (v != null) {
			setTranslationX(x - v.getLeft());
		}
	}

	public void setY(float y) {
		View v = viewRef.get();
		if (v != null) {
			setTranslationY(y - v.getTop());
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		View view = viewRef.get();
		if (view != null) {
			t.setAlpha(alpha);
			computeMatrix(t.getMatrix(), view);
		}
	}

	public float getAlpha() {
		return alpha;
	}

	public float getPivotX() {
		return pivotX;
	}

	public float getPivotY() {
		return pivotY;
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public float getRotationX() {
		return rotationX;
	}

	public float getRotationY() {
		return rotationY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public int getScrollX() {
		View v = viewRef.get();
		return v == null ? 0 : v.getScrollX();
	}

	public int getScrollY() {
		View v = viewRef.get();
		return v == null ? 0 : v.getScrollY();
	}

	public float getTranslationX() {
		return translationX;
	}

	public float getTranslationY() {
		return translationY;
	}

	public float getX() {
		View v = viewRef.get();
		return v == null ? 0 : v.getLeft() + translationX;
	}

	public float getY() {
		View v = viewRef.get();
		return v == null ? 0 : v.getTop() + translationY;
	}

	/**
	 * Alpha does not change the bounds, so invalidating the view alone is enough.
	 */
	public void setAlpha(float alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;

			View v = viewRef.get();
			if (v != null) {
				v.invalidate();
			}
		}
	}

	/**
	 * The first pivot call always applies, even with an equal value. Once hasPivot is set, the
	 * other axis uses its stored value (0 if never set) instead of the centre.
	 */
	public void setPivotX(float pivotX) {
		if (!hasPivot || this.pivotX != pivotX) {
			captureBounds();
			hasPivot = true;
			this.pivotX = pivotX;
			invalidateBounds();
		}
	}

	public void setPivotY(float pivotY) {
		if (!hasPivot || this.pivotY != pivotY) {
			captureBounds();
			hasPivot = true;
			this.pivotY = pivotY;
			invalidateBounds();
		}
	}

	public void setRotationZ(float rotationZ) {
		if (this.rotationZ != rotationZ) {
			captureBounds();
			this.rotationZ = rotationZ;
			invalidateBounds();
		}
	}

	public void setRotationX(float rotationX) {
		if (this.rotationX != rotationX) {
			captureBounds();
			this.rotationX = rotationX;
			invalidateBounds();
		}
	}

}
