/*
 * Draws a horizontal bar of up to four equal-width coloured bands with their labels, the bound
 * values beneath the band edges, and a downward marker at the weight. setData stores the bounds,
 * labels and weight and requests a redraw. onMeasure reserves height for, from top to bottom, the
 * marker, a gap, the bar, a gap and one line of value text. onDraw lays these out in the same
 * order and gets the marker's x from markerX, which interpolates the weight within its band.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A bar of weight bands (lean, standard, overweight, obese) of equal width, each with its label,
 * the bound values under the band edges, and a marker above the bar where the weight falls.
 */
public class WeightIndicate extends View {

    /**
     * One colour per band; their count caps the bands drawn at four.
     */
    private static final int[] BAND_COLORS = {
            Color.rgb(0x5B, 0xA8, 0xE0),
            Color.rgb(0x7C, 0xC5, 0x5A),
            Color.rgb(0xF7, 0xB2, 0x42),
            Color.rgb(0xE8, 0x5A, 0x4F)
    };

    private final DecimalFormat valueFormat = new DecimalFormat("0.#");
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path markerPath = new Path();

    /**
     * The sizes are set in dp and converted to pixels. At density 2, the marker is 16 px, the bar
     * 40 px and the gap 8 px.
     */
    private final float markerSize;
    private final float barHeight;
    private final float gap;

    private float[] bounds;
    private String[] labels;
    private float weight;

    public WeightIndicate(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        markerSize = 8F * metrics.density;
        barHeight = 20F * metrics.density;
        gap = 4F * metrics.density;

        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12F, metrics));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint.setColor(Color.GRAY);
        valuePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11F, metrics));

        markerPaint.setColor(Color.DKGRAY);
    }

    /**
     * @param bounds ascending band edges, one more than the bands
     * @param labels one label per band
     * @param weight the weight to mark; 0 marks nothing
     */
    public void setData(float[] bounds, String[] labels, float weight) {
        this.bounds = bounds;
        this.labels = labels;
        this.weight = weight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text height is descent minus ascent, since ascent is negative. resolveSize lets an
        // exact or at-most height spec override this sum.
        int height = (int) (markerSize + gap + barHeight + gap - valuePaint.ascent() + valuePaint.descent())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least two bounds are needed to make one band; with fewer, only the background is
        // drawn.
        if (bounds == null || bounds.length < 2) {
            return;
        }
        // Six or more bounds still give four bands, and bounds past the fifth are ignored.
        int bandCount = Math.min(bounds.length - 1, BAND_COLORS.length);
        float left = getPaddingLeft();
        // All bands get the same width whatever their value span. For example, 400 px of content
        // and four bands give 100 px each.
        float bandWidth = (getWidth() - getPaddingRight() - left) / bandCount;
        float barTop = getPaddingTop() + markerSize + gap;
        float barBottom = barTop + barHeight;
        // Places the label's visual centre at the bar's vertical middle.
        float labelBaseline = (barTop + barBottom - labelPaint.ascent() - labelPaint.descent()) / 2;
        // Puts the top of the value text one gap below the bar.
        float valueBaseline = barBottom + gap - valuePaint.ascent();

        for (int i = 0; i < bandCount; i++) {
            float bandLeft = left + i * bandWidth;
            bandPaint.setColor(BAND_COLORS[i]);
            canvas.drawRect(bandLeft, barTop, bandLeft + bandWidth, barBottom, bandPaint);
            // A missing or null label leaves its band without text.
            if (labels != null && i < labels.length && labels[i] != null) {
                canvas.drawText(labels[i], bandLeft + bandWidth / 2, labelBaseline, labelPaint);
            }
        }

        // The outer values sit inside the view; the inner ones are centred on their band edge.
        for (int i = 0; i <= bandCount; i++) {
            if (i == 0) {
                valuePaint.setTextAlign(Paint.Align.LEFT);
            } else if (i == bandCount) {
                valuePaint.setTextAlign(Paint.Align.RIGHT);
            } else {
                valuePaint.setTextAlign(Paint.Align.CENTER);
            }
            // With the "0.#" pattern, 18.5 prints as "18.5" and 24.0 as "24".
            canvas.drawText(valueFormat.format(bounds[i]), left + i * bandWidth, valueBaseline, valuePaint);
        }

        // A weight of 0 or below draws no marker.
        if (weight > 0) {
            // Held inside the bar so the whole marker shows.
            float x = Math.max(left + markerSize / 2,
                    Math.min(markerX(bandCount, left, bandWidth), left + bandCount * bandWidth - markerSize / 2));
            // A downward triangle fills the space above the bar, and a 2 px line runs down through
            // the bar at the same x.
            float top = getPaddingTop();
            markerPath.reset();
            markerPath.moveTo(x - markerSize / 2, top);
            markerPath.lineTo(x + markerSize / 2, top);
            markerPath.lineTo(x, top + markerSize);
            markerPath.close();
            canvas.drawPath(markerPath, markerPaint);
            canvas.drawRect(x - 1, barTop, x + 1, barBottom, markerPaint);
        }
    }

    /**
     * The weight's place within its band; weights outside the bounds are held at the ends.
     */
    private float markerX(int bandCount, float left, float bandWidth) {
        // A weight at or below the first bound sits at the bar's left edge.
        if (weight <= bounds[0]) {
            return left;
        }
        for (int i = 0; i < bandCount; i++) {
            // With bounds {0, 18.5, 24, 28, 40} and weight 21.25, the weight falls in band 1. The
            // fraction is 2.75 / 5.5 = 0.5, so x = left + 1.5 × bandWidth.
            if (weight <= bounds[i + 1]) {
                float span = bounds[i + 1] - bounds[i];
                // A zero-width value span puts the marker at the band's left edge and avoids
                // dividing by zero.
                float fraction = span > 0 ? (weight - bounds[i]) / span : 0;
                return left + (i + fraction) * bandWidth;
            }
        }
        // A weight above the last used bound sits at the bar's right end.
        return left + bandCount * bandWidth;
    }
}
