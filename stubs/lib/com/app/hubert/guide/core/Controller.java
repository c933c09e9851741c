/*
 * Stand-in for the NewbieGuide library (com.app.hubert.guide), which no registry reachable here serves.
 * Shows a guide's pages one after another over the activity (a tap moves on), outlines each page's
 * highlighted views, and counts the shows per label in the "NewbieGuide" preferences: a label shown
 * showCounts times is not shown again.
 */
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {
    public final Builder builder;
    public final SharedPreferences sp;
    public FrameLayout guideLayout;
    public int current = -1;

    public Controller(Builder builder) {
        this.builder = builder;
        sp = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    /** Like the library, runs once the activity's views are laid out. */
    public void show() {
        final ViewGroup parent = (ViewGroup) builder.activity.getWindow().getDecorView();
        parent.post(new Runnable() {
            @Override
            public void run() {
                int showed = sp.getInt(builder.label, 0);
                if (showed >= builder.showCounts || builder.guidePages.isEmpty() || builder.activity.isFinishing()) {
                    return;
                }
                guideLayout = new GuideLayout(builder.activity);
                guideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPage(current + 1);
                    }
                });
                parent.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                showPage(0);
                if (builder.onGuideChangedListener != null) {
                    builder.onGuideChangedListener.onShowed(Controller.this);
                }
                sp.edit().putInt(builder.label, showed + 1).apply();
            }
        });
    }

    public void showPage(int index) {
        if (index >= builder.guidePages.size()) {
            remove();
            return;
        }
        current = index;
        guideLayout.removeAllViews();
        LayoutInflater.from(builder.activity).inflate(builder.guidePages.get(index).layoutRes, guideLayout, true);
        guideLayout.invalidate();
    }

    public void remove() {
        if (guideLayout == null) {
            return;
        }
        ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
        guideLayout = null;
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }

    /** Draws an outline around each highlighted view of the current page. */
    public class GuideLayout extends FrameLayout {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int[] at = new int[2];
            int[] self = new int[2];
            getLocationInWindow(self);
            GuidePage page = builder.guidePages.get(current);
            for (View v : page.highLights) {
                v.getLocationInWindow(at);
                canvas.drawRect(at[0] - self[0], at[1] - self[1], at[0] - self[0] + v.getWidth(), at[1] - self[1] + v.getHeight(), paint);
            }
        }
    }
}
