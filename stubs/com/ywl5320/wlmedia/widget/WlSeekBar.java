// Plain stand-in for the native WlMedia player, which no registry serves.
package com.ywl5320.wlmedia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a horizontal background bar, then a filled part and a thumb circle ending at progress
 * times the span between the thumb-inset edges; with width 100, no padding, thumbRadius 6 and
 * progress 0.5, the span is 6..94 and the fill ends at 50.
 */
public class WlSeekBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int bgHeight = 4;
    private boolean round = true;
    private int thumbRadius = 6;
    private double progress;

    public WlSeekBar(Context context) {
        super(context);
        init();
    }

    public WlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bgPaint.setColor(Color.GRAY);
        fgPaint.setColor(Color.WHITE);
    }

    public void setBgHeight(int bgHeight) {
        this.bgHeight = Math.max(0, bgHeight);
        requestLayout();
        invalidate();
    }

    public void setRound(boolean round) {
        this.round = round;
        invalidate();
    }

    public void setThumbRadius(int thumbRadius) {
        this.thumbRadius = Math.max(0, thumbRadius);
        requestLayout();
        invalidate();
    }

    /** Sets the played fraction, clamped to 0..1; NaN or infinite counts as 0. */
    public void setProgress(double progress) {
        if (Double.isNaN(progress) || Double.isInfinite(progress)) {
            progress = 0;
        }
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.max(bgHeight, thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + thumbRadius;
        float right = Math.max(left, getWidth() - getPaddingRight() - thumbRadius);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = bgHeight / 2f;
        float x = left + (float) ((right - left) * progress);

        rect.set(left, cy - half, right, cy + half);
        drawBar(canvas, bgPaint, half);
        rect.right = x;
        drawBar(canvas, fgPaint, half);
        if (thumbRadius > 0) {
            canvas.drawCircle(x, cy, thumbRadius, fgPaint);
        }
    }

    private void drawBar(Canvas canvas, Paint paint, float radius) {
        if (bgHeight <= 0 || rect.width() <= 0) {
            return;
        }
        if (round) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawRect(rect, paint);
        }
    }
}
