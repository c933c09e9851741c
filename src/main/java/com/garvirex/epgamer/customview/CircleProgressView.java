/*
 * Shows a circular progress indicator in one of two forms. Type 0 draws a full background ring, a
 * progress arc and an icon bitmap. Type 1 draws a background arc from startAngle to endAngle with
 * the progress arc over it. Colours, stroke width, angles, animation and icon choice come from
 * styled attributes in the constructor. setProgress stores or animates the value and invalidates.
 * Drawing size comes from viewSize, which scaleBitmap sets from a one-shot layout listener
 * registered in onFinishInflate, and the same step shrinks the icon to fit inside the ring.
 */
package com.garvirex.epgamer.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import c.b.k.AppUtils;

import com.garvirex.epgamer.qx.R;

public class CircleProgressView extends View {
    /**
     * Default stroke width converted from dp. It is also the inset used to place and size the
     * icon, even after setProgressWidth changes strokeWidth.
     */
    public int defaultStrokeWidth = AppUtils.dpToPx(4f);
    public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint backgroundPaint;
    public RectF arcBounds;

    public int strokeWidth;
    public int progressColor;
    public int backgroundCircleColor;
    public int startAngle;
    public int endAngle;
    /**
     * Held on a 0 to 100 scale, and onDraw turns it into degrees as 360 * progress / 100, so 25
     * sweeps 90 degrees.
     */
    public float progress;
    /**
     * Denominator used only when animated progress is reported to the listener.
     */
    public float maxProgress;
    public int progressType;
    public boolean animated;
    public int duration;

    /**
     * Side length in pixels, taken from the measured height in scaleBitmap; both axes of the
     * drawing use it.
     */
    public int viewSize;

    public OnProgressChangedListener progressListener;
    public ValueAnimator progressAnimator;

    public Paint bitmapPaint;
    public Bitmap bitmap;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        progressPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyle, 0);

        strokeWidth         = (int) a.getDimension(R.styleable.CircleProgressView_cpv_progressWidth, defaultStrokeWidth);
        progressColor       = a.getColor(R.styleable.CircleProgressView_cpv_progressColor, ContextCompat.getColor(getContext(), R.color.state_taken));
        startAngle          = a.getInt(R.styleable.CircleProgressView_cpv_startAngle, 0);
        endAngle            = a.getInt(R.styleable.CircleProgressView_cpv_endAngle, 360);
        backgroundCircleColor= a.getColor(R.styleable.CircleProgressView_cpv_progressBgColor, ContextCompat.getColor(getContext(), R.color.color_gray));
        animated            = a.getBoolean(R.styleable.CircleProgressView_cpv_animated, false);
        duration            = a.getInt(R.styleable.CircleProgressView_cpv_duration, 1000);
        // An attribute value of 1 selects the high-explosive drawable, and any other value,
        // including the unset default 0, selects the other one.
        int imgId           = a.getInt(R.styleable.CircleProgressView_cpv_bitmap, 0);
        a.recycle();

        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);

        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundCircleColor);
        backgroundPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        bitmap = BitmapFactory.decodeResource(context.getResources(), imgId == 1 ? R.drawable.tank_fire_high_explosive : R.drawable.tank_fire_right_bullet);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Insets the bounds by half the stroke so the stroke stays inside the square. The division
        // is integer, so a stroke of 5 gives an inset of 2; with viewSize 100 and stroke 12 the
        // rectangle spans 6 to 94.
        arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2, viewSize - strokeWidth / 2, viewSize - strokeWidth / 2);

        if (progressType == 0) {
            // At exactly 100 the colour becomes 0, which is fully transparent ARGB, so only the
            // background ring shows.
            progressPaint.setColor(progress == 100 ? 0 : progressColor);
            //绘制背景圆环
            canvas.drawCircle(viewSize/2.0f, viewSize/2.0f, viewSize/2.0f - strokeWidth/2.0f, backgroundPaint);
            float angle = 360 * progress / 100;
            canvas.drawArc(arcBounds, startAngle, angle, false, progressPaint);
            // The icon is offset by half of defaultStrokeWidth and scaled to viewSize minus
            // defaultStrokeWidth, so it sits centred inside the ring.
            canvas.drawBitmap(bitmap, defaultStrokeWidth / 2.0f, defaultStrokeWidth / 2.0f, bitmapPaint);
        } else if (progressType == 1) {
            // Sweep is the angle difference; for example, 135 and 405 sweep 270 degrees.
            canvas.drawArc(arcBounds, startAngle, endAngle - startAngle, false, backgroundPaint);
            float angle = 360 * progress / 100;
            canvas.drawArc(arcBounds, startAngle, angle, false, progressPaint);
        }
    }

    public void setProgress(float progress, boolean animated) {
        this.animated = animated;

        if (progressType == 1) {
            // the arc type always runs to its full sweep
            progress = (int) (100 * (endAngle - startAngle) / 360f);
            // Example: angles 135 and 405 give (int)(100 * 270 / 360f) = 75, and onDraw turns 75
            // into 270 degrees, exactly the background sweep.
            maxProgress = progress;
        } else {
            // For type 0 the caller's value is used directly as a percentage.
            maxProgress = 100;
        }
        // Cancelling first keeps two animators from writing progress at the same time.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (this.animated) {
            // With a single value the animator runs from 0 up to progress, so each animated call
            // restarts the sweep from empty.
            progressAnimator = ValueAnimator.ofFloat(progress);
            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    CircleProgressView.this.progress = (float) animation.getAnimatedValue();
                    if (progressListener != null) {
                        // The value is reported as a percentage of maxProgress. For example, 37.5
                        // of a 75 maximum gives 50.
                        float progressPercent = CircleProgressView.this.progress * 100 / maxProgress;
                        progressListener.onProgressChanged(progressPercent);
                    }
                    invalidate();
                }
            });
            progressAnimator.start();
        } else {
            // The non-animated path stores the value without calling the listener, so the listener
            // only hears animated changes.
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before scaling, so the bitmap is resized once and
                // not resampled again on later layouts.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CircleProgressView.scaleBitmap(CircleProgressView.this);
            }
        });
    }

    public static void scaleBitmap(CircleProgressView v) {
        // Only the measured height is used, and it serves as both sides of the square.
        v.viewSize = v.getMeasuredHeight();
        int bmWidth = v.bitmap.getWidth();
        int bmHeight = v.bitmap.getHeight();

        // Both scale factors target the same size, so the icon's aspect ratio is not kept; with
        // viewSize 100 and a default stroke of 12 px a 50x40 icon becomes 88x88.
        float size = v.viewSize - v.defaultStrokeWidth;
        float scaleWidth = size / bmWidth;
        float scaleHeight = size / bmHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        v.bitmap = Bitmap.createBitmap(v.bitmap, 0, 0, bmWidth, bmHeight, matrix, true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBackgroundCircleColor(int backgroundCircleColor) {
        this.backgroundCircleColor = backgroundCircleColor;
        backgroundPaint.setColor(this.backgroundCircleColor);
        invalidate();
    }

    public void setCap(Paint.Cap cap) {
        // No invalidate here, so the new cap appears on the next redraw; setProgressColor,
        // setProgressWidth and the angle setters behave the same way.
        progressPaint.setStrokeCap(cap);
        backgroundPaint.setStrokeCap(cap);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndAngle(int endAngle) {
        // For type 1, a new end angle changes maxProgress and the full sweep only at the next
        // setProgress call.
        this.endAngle = endAngle;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(this.progressColor);
    }

    public void setProgressType(int progressType) {
        // Values other than 0 and 1 make onDraw draw nothing of its own.
        this.progressType = progressType;
    }

    public void setProgressWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(this.strokeWidth);
        progressPaint.setStrokeWidth(this.strokeWidth);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public interface OnProgressChangedListener {
        /**
         * Receives the animated progress as a percentage of maxProgress.
         */
        void onProgressChanged(float progress);
    }
}
