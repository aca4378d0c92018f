/*
 * Draws a ring whose filled arc shows progress as a share of max, with that share as a rounded
 * percentage in the centre. The setters only store a value and ask for a redraw; onDraw derives
 * the fraction, clamps it and paints track, arc and text, all scaled to the view's smaller side.
 */
package com.belrevex.magic.component.progressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress of the personal sport screen (layout id circle): an arc of progress/max, with the
 * reached percentage in the middle. Progress beyond max draws a full ring.
 */
public class CircleProgressBarV2 extends View {

    private int max = 100;
    private double progress = 0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircleProgressBarV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBarV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.argb(60, 255, 167, 11));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.parseColor("#ffa70b"));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#ffa70b"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMax() {
        return max;
    }

    /**
     * postInvalidate lets the setters be called from a thread other than the UI thread.
     */
    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized double getProgress() {
        return progress;
    }

    public synchronized void setProgress(double progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float d = Math.min(w, h);
        // Stroke and radius scale with the smaller side; the radius leaves one stroke width of
        // margin so the stroke, centred on the circle, stays inside the view.
        float stroke = d / 16f;
        float cx = w / 2f;
        float cy = h / 2f;
        float r = d / 2f - stroke;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawOval(rect, trackPaint);

        // A max of 0 or less draws an empty ring instead of dividing by zero. Example: progress
        // 150 with max 100 gives 1.5, clamped to 1, a full ring and "100%".
        double fraction = max > 0 ? progress / max : 0;
        if (fraction < 0) {
            fraction = 0;
        } else if (fraction > 1) {
            fraction = 1;
        }
        if (fraction > 0) {
            // The arc starts at the top (-90°) and runs clockwise.
            canvas.drawArc(rect, -90f, (float) (360 * fraction), false, arcPaint);
        }
        textPaint.setTextSize(d * 0.18f);
        // Example: fraction 0.456 shows "46%"; the baseline sits below the centre so the digits
        // appear about the middle of the ring.
        canvas.drawText(Math.round(fraction * 100) + "%", cx, cy + d * 0.06f, textPaint);
    }
}
