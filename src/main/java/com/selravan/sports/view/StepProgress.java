/*
 * Draws a horizontal step-goal bar. Below the goal it shows a partial bar followed by a percentage
 * label; at or above the goal it shows a full bar with a completion message. setProgress stores
 * the numbers and invalidates, and onDraw derives everything else from the current width and
 * height.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.selravan.sports.R;

/**
 * 走路或跑步的 Progress 进度条
 */
public class StepProgress extends View {

    private static final int COLOR_TEXT_DONE = Color.rgb(0x71, 0x86, 0x3D);
    private static final int COLOR_TEXT_PROGRESS = Color.rgb(0x9E, 0x51, 0x1F);

    private static final int COLOR_BAR_DONE = Color.rgb(0xB3, 0xD4, 0x65);
    private static final int COLOR_BAR_PROGRESS = Color.rgb(0xF7, 0x86, 0x42);

    private Paint textPaint;
    private ColorDrawable barDrawable;

    private String completeText;
    private int textPadding;
    private int textBaseline;
    private int minBarWidth;

    private int goal;
    private int progress;

    public StepProgress(Context context) {
        this(context, null);
    }

    public StepProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        completeText = context.getString(R.string.mission_complete);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A one-dp minimum, so even zero progress leaves a visible sliver of bar.
        minBarWidth = (int) (metrics.density);
        textPadding = (int) (16F * metrics.density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(12F * metrics.density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Rect rect = new Rect();
        textPaint.getTextBounds("1", 0, 1, rect);
        // Half a digit's height, added to the vertical centre so the digits sit centred on the
        // bar.
        textBaseline = rect.height() / 2;

        barDrawable = new ColorDrawable();
    }

    /**
     * 设置当前完成的步数
     * 
     * @param goal
     *            目标步数
     * @param progress
     *            当前完成的步数
     */
    public void setProgress(int goal, int progress) {
        this.goal = goal;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredWidth = getWidth();
        int measuredHeight = getHeight();

        // A goal of 0 with any non-negative progress also counts as complete here.
        if (progress >= goal) {

            barDrawable.setColor(COLOR_BAR_DONE);
            barDrawable.setBounds(0, 0, measuredWidth, measuredHeight);
            barDrawable.draw(canvas);

            textPaint.setColor(COLOR_TEXT_DONE);
            canvas.drawText(completeText, measuredWidth / 2, measuredHeight / 2
                    + textBaseline, textPaint);

        } else {

            float fraction = ((float) progress) / goal;
            // For example, 3000 of 8000 steps on a 400 px view gives fraction 0.375 and a 150 px
            // bar.
            int barWidth = (int) (measuredWidth * fraction);
            if (barWidth < minBarWidth) {
                barWidth = minBarWidth;
            }

            barDrawable.setColor(COLOR_BAR_PROGRESS);
            barDrawable.setBounds(0, 0, barWidth, measuredHeight);
            barDrawable.draw(canvas);

            // The label is centred textPadding past the bar's end, but kept textPadding from the
            // right edge so it stays inside the view near full progress.
            int offsetX = barWidth + textPadding;
            int maxX = measuredWidth - textPadding;
            if (offsetX > maxX) {
                offsetX = maxX;
            }

            textPaint.setColor(COLOR_TEXT_PROGRESS);
            // The percentage is truncated, so 7999 of 8000 shows 99% rather than 100%.
            canvas.drawText((int) (fraction * 100) + "%", offsetX,
                    measuredHeight / 2 + textBaseline, textPaint);

        }
    }

}
