/*
 * A square touch joystick: a thumb bitmap is dragged inside a circle, and its position becomes
 * horizontal and vertical values from -1 to 1 that are passed to an IJoystickViewListener. joyType
 * and joyPurpose choose which background drawables show the current direction. throttleState and
 * directionState remember the zone last drawn, so the background is only replaced when the zone
 * changes. centerThumb sets the geometry from a one-shot layout listener, and the measured height
 * stands for both axes.
 */
package com.garvirex.epgamer.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import c.b.k.AppUtils;

import com.garvirex.epgamer.bean.IJoystickViewListener;
import com.garvirex.epgamer.qx.R;

public class JoystickView extends RelativeLayout {
    public final String TAG = JoystickView.class.getSimpleName();

    /**
     * Centre coordinate on both axes, half of viewHeight.
     */
    public float center;
    /**
     * thumbX and thumbY are the top-left corner of the thumb bitmap, not its centre.
     */
    public float thumbX;
    public float thumbY;
    public int viewHeight = 0;
    public int thumbSize;
    public Bitmap bitmap;
    public Paint paint;
    public IJoystickViewListener moveListener;

    /**
     * Purpose chooses between throttle and steering backgrounds, and type chooses the drawable
     * set; the THROTTLING_8 speed joystick uses eight zones.
     */
    public static final int JOY_PURPOSE_SPEED    = 1;
    public static final int JOY_PURPOSE_STEERING = 2;

    public static final int JOY_TYPE_THROTTLING  = 1;
    public static final int JOY_TYPE_CAM         = 2;
    public static final int JOY_TYPE_THROTTLING_8 =3;

    public int joyPurpose = JOY_PURPOSE_SPEED;
    public int joyType = JOY_TYPE_THROTTLING;

    public boolean recenterOnRelease = true;

    /**
     * Zone whose background is currently shown, where 0 means the zero background; the tank
     * throttle uses 1 to 8.
     */
    public int throttleState = 0;
    public int directionState = 0;

    public boolean leftAndRight = true;
    public boolean throttleEnable = true;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundResource(R.drawable.joystick_throttle_zero);

        paint = new Paint();
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.joystick_center_control);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // The thumb is scaled to the size AppUtils.dpToPx(45f) returns on both sides, so its aspect ratio is
        // not kept.
        int dw = AppUtils.dpToPx(45f);
        int dh = AppUtils.dpToPx(45f);

        // Float division keeps fractional scales; for example, a 90 px source and a 135 px target
        // give 1.5.
        float sw = (float)dw / bw;
        float sh = (float)dh / bh;

        Matrix matrix = new Matrix();
        matrix.postScale(sw, sh);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
    }

    public boolean getRecenterOnRelease() {
        return recenterOnRelease;
    }

    public boolean getLeftAndRight() {
        return leftAndRight;
    }

    public boolean getThrottleEnable() {
        return throttleEnable;
    }

    public final void resetBackground() {
        // For THROTTLING_8 or the default type, a purpose other than 1 or 2 leaves the background
        // unchanged.
        if (joyType == JOY_TYPE_CAM) {
            setBackgroundResource(R.drawable.joystick_cam_bg_circle);
        } else if (joyType == JOY_TYPE_THROTTLING_8) {
            if (joyPurpose == JOY_PURPOSE_SPEED) {
                setBackgroundResource(R.drawable.joystick_throttle_zero_tank);
            } else if (joyPurpose == JOY_PURPOSE_STEERING) {
                setBackgroundResource(R.drawable.joystick_direction_zero_tank);
            }
        } else {

            if (joyPurpose == JOY_PURPOSE_SPEED) {
                setBackgroundResource(R.drawable.joystick_throttle_zero);
            } else if (joyPurpose == JOY_PURPOSE_STEERING) {
                setBackgroundResource(R.drawable.joystick_direction_zero);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmap, thumbX, thumbY, paint);
    }

    public static void centerThumb(JoystickView v) {
        v.viewHeight = v.getMeasuredHeight();

        v.thumbSize = Math.round(v.bitmap.getHeight());
        v.center    = (float)(0.5 * v.viewHeight);
        // Example: viewHeight 300 and a 120 px thumb give center 150 and thumb corner 90 on both
        // axes, which centres the thumb.
        v.thumbY    = v.thumbX = (float)(v.center - 0.5 * v.thumbSize);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                JoystickView.centerThumb(JoystickView.this);
            }
        });
    }

    @Override
    public void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            if (getRecenterOnRelease()) {
                // Same position centerThumb computes, because 0.5 * (H - T) equals center - 0.5 *
                // T.
                thumbX = thumbY = (float)(0.5 * (viewHeight - thumbSize));
            }
        } else {
            // squared distance to the centre against the squared radius
            double dCenter = Math.pow(center - x, 2) + Math.pow(center - y, 2);
            // The allowed radius is center minus half the thumb, which keeps the whole thumb
            // inside the inscribed circle. With 300 and 120 the radius is 90, so a touch at (150,
            // 250) has 10000 > 8100 and counts as outside.
            double rCenter = Math.pow(center - 0.5f * thumbSize, 2);

            boolean touchInside = (dCenter <= rCenter);

            if (touchInside) {
                if (getLeftAndRight()) {
                    // Centres the thumb on the finger; when left and right are locked, thumbX
                    // keeps its last value.
                    thumbX = (float)(x - 0.5 * thumbSize);
                }
                thumbY = (float)(y - 0.5 * thumbSize);
            } else {
                if (getLeftAndRight()) {
                    // Projects the touch onto the rim along its angle; for example, a touch at
                    // (150, 280) gives pi/2, a thumb centre of (150, 240) and a corner of (90,
                    // 180).
                    double rad  = Math.atan2(y - center, x - center);
                    float rimRadius = (float)(center - 0.5 * thumbSize);

                    thumbX = (float)(center + rimRadius * Math.cos(rad)) - 0.5f * thumbSize;
                    thumbY = (float)(center + rimRadius * Math.sin(rad)) - 0.5f * thumbSize;
                } else {
                    // In vertical-only mode the thumb follows the finger's y, clamped to 0 through
                    // viewHeight - thumbSize.
                    float tmp = y - 0.5f * thumbSize;
                    if (tmp <= 0) {
                        thumbY = 0;
                    } else if (tmp >= viewHeight - thumbSize) {
                        thumbY = viewHeight - thumbSize;
                    } else {
                        thumbY = tmp;
                    }
                }
            }
        }

        // Maps the corner position to -1 to 1, with left and bottom negative. With 180 px of
        // travel, a corner at 90 gives 0, thumbY 0 gives vertical 1, and thumbX 180 gives
        // horizontal 1.
        float velHoriz  = (float)(-2 * (0.5 - thumbX / (viewHeight - thumbSize)));
        float velVert   = (float)(2 * (0.5 - thumbY / (viewHeight - thumbSize)));

        // Values within 0.003 of either end snap to exactly 1 or -1.
        velHoriz = velHoriz >= 0.997f ? 1f : (velHoriz <= -0.997f ? -1f : velHoriz);
        velVert = velVert >= 0.997f ? 1f : (velVert <= -0.997f ? -1f : velVert);

        invalidate();

        if (joyType == JOY_TYPE_CAM) {
            // the camera joystick keeps its background while moving
        } else if (joyType == JOY_TYPE_THROTTLING_8) {
            if (joyPurpose == JOY_PURPOSE_SPEED) {
                // Exact zero comes from the recentred position, for example a corner at 90 of 180
                // on both axes.
                if (velVert == 0 && velHoriz == 0) {
                    throttleState = 0;
                    resetBackground();
                } else {
                    // Picks one of eight zones from the signs and from which magnitude is larger,
                    // and ties go to the side background. For example, vertical 0.5 with
                    // horizontal 0.2 gives zone 1 (go), and 0.3 with 0.6 gives zone 2 (right).
                    if (velVert > 0) {
                        if (velHoriz > 0) {
                            if (velVert > velHoriz) {
                                if (throttleState != 1) {
                                    throttleState = 1;
                                    setBackgroundResource(R.drawable.joystick_throttle_go_tank);
                                }
                            } else {
                                if (throttleState != 2) {
                                    throttleState = 2;
                                    setBackgroundResource(R.drawable.joystick_throttle_right_tank);
                                }
                            }
                        } else {
                            if (velVert > Math.abs(velHoriz)) {
                                if (throttleState != 3) {
                                    throttleState = 3;
                                    setBackgroundResource(R.drawable.joystick_throttle_go_tank);
                                }
                            } else {
                                if (throttleState != 4) {
                                    throttleState = 4;
                                    setBackgroundResource(R.drawable.joystick_throttle_left_tank);
                                }
                            }
                        }
                    } else {
                        float vv = Math.abs(velVert);
                        if (velHoriz > 0) {
                            if (vv > velHoriz) {
                                if (throttleState != 5) {
                                    throttleState = 5;
                                    setBackgroundResource(R.drawable.joystick_throttle_back_tank);
                                }
                            } else {
                                if (throttleState != 6) {
                                    throttleState = 6;
                                    setBackgroundResource(R.drawable.joystick_throttle_right_tank);
                                }
                            }
                        } else {
                            if (vv > Math.abs(velHoriz)) {
                                if (throttleState != 7) {
                                    throttleState = 7;
                                    setBackgroundResource(R.drawable.joystick_throttle_back_tank);
                                }
                            } else {
                                if (throttleState != 8) {
                                    throttleState = 8;
                                    setBackgroundResource(R.drawable.joystick_throttle_left_tank);
                                }
                            }
                        }
                    }
                }
            } else {
                // Tank steering follows the vertical value, while the default steering below
                // follows the horizontal one.
                if (velVert == 0) {
                    directionState = 0;
                    resetBackground();
                } else {
                    // The state checks skip setBackgroundResource while the thumb stays in the
                    // same zone, so the drawable is not reloaded on every move.
                    if (directionState != 1 && velVert > 0) {
                        directionState = 1;
                        setBackgroundResource(R.drawable.joystick_direction_go_tank);
                    } else if (directionState != 2 && velVert < 0) {
                        directionState = 2;
                        setBackgroundResource(R.drawable.joystick_direction_back_tank);
                    }
                }
            }
        } else {
            if (joyPurpose == JOY_PURPOSE_SPEED) {
                if (velVert == 0) {
                    throttleState = 0;
                    resetBackground();
                } else {
                    if (throttleState != 1 && velVert > 0) {
                        throttleState = 1;
                        setBackgroundResource(R.drawable.joystick_throttle_go);
                    } else if (throttleState != 2 && velVert < 0) {
                        throttleState = 2;
                        setBackgroundResource(R.drawable.joystick_throttle_back);
                    }
                }
            } else {
                if (velHoriz == 0) {
                    directionState = 0;
                    resetBackground();
                } else {
                    if (directionState != 1 && velHoriz > 0) {
                        directionState = 1;
                        setBackgroundResource(R.drawable.joystick_direction_right);
                    } else if (directionState != 2 && velHoriz < 0) {
                        directionState = 2;
                        setBackgroundResource(R.drawable.joystick_direction_left);
                    }
                }
            }
        }

        if (moveListener != null) {
            // With throttle disabled the thumb still moves, but vertical is reported as 0. The
            // last argument is false only on release or cancel, alongside the recentred values.
            velVert = getThrottleEnable() ? velVert : 0;
            moveListener.onTouch(velHoriz, velVert,
                    e.getAction() != MotionEvent.ACTION_UP && e.getAction() != MotionEvent.ACTION_CANCEL);
        }

        // Returning true consumes every event, so the view keeps receiving the moves of a gesture
        // after its ACTION_DOWN.
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setJoyPurpose(int purpose) {
        // resetBackground uses joyType, so call setJoyType before setJoyPurpose to get the
        // matching zero background at once.
        this.joyPurpose  = purpose;
        this.resetBackground();
    }

    public void setJoyType(int type) {
        // Changing the type alone does not redraw the background until the next zero position or
        // setJoyPurpose call.
        this.joyType = type;
    }

    public void setLeftAndRight(boolean leftAndRight) {
        this.leftAndRight = leftAndRight;
    }

    public void setOnMoveListener(IJoystickViewListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setThrottleEnable(boolean throttleEnable) {
        this.throttleEnable = throttleEnable;
    }
}
