package com.belrevex.magic.component.progressBar;

import java.text.DecimalFormat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The ring drawn over a round background image: an arc for value/max plus a title, a central
 * figure and a subtitle.
 *
 * Two callers use two sets of names for the same jobs: the home screen (setDiameter, setTitle,
 * setSubtitle, setProgress) and the training result (setSize, setText, setSubText,
 * animateProgress). The central figure follows the texts in use:
 * <ul>
 * <li>home screen with a subtitle (day mode: "消  耗" / value / "卡路里"): the value as a whole
 * number;</li>
 * <li>home screen without a subtitle (night mode, "睡眠时长"): the sleep hours and minutes;</li>
 * <li>training result (setText/setSubText): the percentage value/max.</li>
 * </ul>
 * getProgress() gives value/max as a percentage String ("65.0"), the form SportGraphActivityV2
 * reads back from the "progress" extra.
 */
public class CircleProgressBar extends View {

    private static final int STYLE_VALUE = 0;
    private static final int STYLE_SLEEP = 1;
    private static final int STYLE_PERCENT = 2;

    private ImageView background;
    private int diameter = -1;

    private String title = "";
    private String subtitle = "";
    private int style = STYLE_VALUE;
    private int sleepHour;
    private int sleepMinute;

    /** Target value and maximum, as last set. */
    private float value;
    private float max = 100f;
    /** Fraction of the ring drawn now (0..1), animated towards value/max. */
    private float shownFraction;
    /** Value shown now in the centre, animated with the ring. */
    private float shownValue;

    private ValueAnimator animator;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs, ImageView background) {
        super(context, attrs);
        this.background = background;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.argb(60, 255, 255, 255));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---- size

    /** Ring diameter in px (home screen name). A negative value means "fit the view". */
    public void setDiameter(int diameter) {
        this.diameter = diameter;
        requestLayout();
        invalidate();
    }

    /** Ring diameter in px (training result name). */
    public void setSize(int size) {
        setDiameter(size);
    }

    // ---- texts

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        invalidate();
    }

    /** An empty subtitle shows the sleep time in the centre, otherwise the value. */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
        this.style = this.subtitle.length() == 0 ? STYLE_SLEEP : STYLE_VALUE;
        invalidate();
    }

    public void setText(String text) {
        this.title = text == null ? "" : text;
        this.style = STYLE_PERCENT;
        invalidate();
    }

    public void setSubText(String subText) {
        this.subtitle = subText == null ? "" : subText;
        this.style = STYLE_PERCENT;
        invalidate();
    }

    public void setSleepHour(int sleepHour) {
        this.sleepHour = sleepHour;
        invalidate();
    }

    public void setSleepMinute(int sleepMinute) {
        this.sleepMinute = sleepMinute;
        invalidate();
    }

    // ---- progress

    /**
     * Moves the ring to value/max over durationMs (0 or less: at once).
     */
    public void setProgress(int durationMs, float value, float max) {
        this.value = value;
        this.max = max;
        float targetFraction = fraction(value, max);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (durationMs <= 0) {
            shownFraction = targetFraction;
            shownValue = value;
            invalidate();
            return;
        }
        final float startFraction = shownFraction;
        final float startValue = shownValue;
        final float endFraction = targetFraction;
        final float endValue = value;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                shownFraction = startFraction + (endFraction - startFraction) * t;
                shownValue = startValue + (endValue - startValue) * t;
                invalidate();
            }
        });
        animator.start();
    }

    /** Training result name for {@link #setProgress(int, float, float)}. */
    public void animateProgress(int durationMs, float value, float max) {
        setProgress(durationMs, value, max);
    }

    /**
     * value/max as a percentage with one decimal, for example "65.0".
     */
    public String getProgress() {
        return new DecimalFormat("0.0").format(percent(value, max));
    }

    private static float percent(float value, float max) {
        return max > 0 ? value / max * 100f : 0f;
    }

    private static float fraction(float value, float max) {
        float f = percent(value, max) / 100f;
        if (f < 0f) {
            return 0f;
        }
        return f > 1f ? 1f : f;
    }

    // ---- layout

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        placeOverBackground();
    }

    /**
     * Lays the ring over its background image: edge to edge when both share a RelativeLayout,
     * otherwise centred in the RelativeLayout it is added to.
     */
    private void placeOverBackground() {
        ViewParent parent = getParent();
        if (!(parent instanceof RelativeLayout)) {
            return;
        }
        ViewGroup.LayoutParams current = getLayoutParams();
        RelativeLayout.LayoutParams lp;
        if (current instanceof RelativeLayout.LayoutParams) {
            lp = (RelativeLayout.LayoutParams) current;
        } else {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (background != null && background.getParent() == parent && background.getId() != View.NO_ID) {
            int id = background.getId();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.addRule(RelativeLayout.ALIGN_LEFT, id);
            lp.addRule(RelativeLayout.ALIGN_TOP, id);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, id);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, id);
        } else {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = diameter;
        if (size <= 0 && background != null) {
            size = background.getMeasuredHeight();
        }
        if (size <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    // ---- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float d = Math.min(w, h);
        if (diameter > 0 && diameter < d) {
            d = diameter;
        }
        float stroke = d / 18f;
        float cx = w / 2f;
        float cy = h / 2f;
        float r = d / 2f - stroke;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);

        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawOval(arcRect, trackPaint);
        if (shownFraction > 0f) {
            canvas.drawArc(arcRect, -90f, 360f * shownFraction, false, arcPaint);
        }

        // title above, figure in the middle, subtitle below
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(d * 0.08f);
        canvas.drawText(title, cx, cy - d * 0.14f, textPaint);

        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(d * 0.18f);
        canvas.drawText(centreText(), cx, cy + d * 0.06f, textPaint);

        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(d * 0.07f);
        canvas.drawText(subtitle, cx, cy + d * 0.2f, textPaint);
    }

    private String centreText() {
        switch (style) {
        case STYLE_SLEEP:
            return sleepHour + "h" + (sleepMinute < 10 ? "0" : "") + sleepMinute + "m";
        case STYLE_PERCENT:
            return Math.round(percent(shownValue, max)) + "%";
        default:
            return String.valueOf(Math.round(shownValue));
        }
    }
}
