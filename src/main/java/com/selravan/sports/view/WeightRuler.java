/*
 * Horizontal scrolling ruler for picking a weight in whole steps: ticks, labels, and the selected
 * value highlighted at the view's centre. The view's scrollX holds the position. Drags and flings
 * change it, syncSelection turns it back into selectedIndex and notifies the listener, and
 * snapToSelected animates it until the selected tick sits exactly in the middle. init picks the
 * value range from the unit string, onMeasure derives halfWidth, contentWidth and the count of
 * visible ticks, and onDraw paints only the ticks near the selection. Setting a value is posted,
 * so it is applied after measuring has set halfWidth.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.selravan.sports.R;

public class WeightRuler extends View implements GestureDetector.OnGestureListener {

    private static final int lineColor = Color.rgb(141,141,141);
    private static final int textColor = Color.rgb(141,141,141);
    private static final int accentColor = Color.rgb(247, 134, 66);

    private float minValue, maxValue;
    private float defaultValue;
    private float step = 1;
    /**
     * This counts the ticks including both ends: (280 - 80) / 1 + 1 = 201, or 101 for the smaller
     * range.
     */
    private int tickCount;

    private float tickSpacing;
    private float majorTickLength;
    private float textTopMargin;
    private float unitGap;
    /**
     * Half the measured width: scrollX + halfWidth is the content x under the centre of the view.
     */
    private float halfWidth;
    /**
     * Distance from the first tick to the last one, in pixels.
     */
    private float contentWidth;
    private int halfVisibleTicks;
    private Paint linePaint;
    private Paint textPaint;
    private Paint selectedTextPaint;
    private Paint unitPaint;
    private GestureDetectorCompat gestureDetector;
    private OverScroller scroller;

    /**
     * Stays -1 only until init's posted selection runs, and from then on always lies between 0 and
     * tickCount - 1 after any scroll sync.
     */
    private int selectedIndex = -1;
    /**
     * Set by onFling and cleared by onDown or when the fling ends, so the finger-up that starts a
     * fling does not snap at once.
     */
    private boolean flinging;
    private OnValueChangeListener listener;

    private String unit;

    public WeightRuler(Context context) {
        this(context, null);
    }

    public WeightRuler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(dm.density * 2);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(dm.density * 12);

        selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedTextPaint.setColor(accentColor);
        selectedTextPaint.setTextSize(dm.density * 18);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(accentColor);
        unitPaint.setTextSize(dm.density * 12);

        unit = getResources().getString(R.string.jin);
        // The resolved unit string is compared with a fixed literal to pick the 80-280 range with
        // a default of 120; any other unit gets 40-140 with 60.
        if ("斤".equals(unit)) {
            minValue = 80;
            maxValue = 280;
            defaultValue = 120;
        }else {
            minValue = 40;
            maxValue = 140;
            defaultValue= 60;
        }
        tickCount = (int) ((maxValue - minValue) / step) + 1;

        tickSpacing = dm.density * 16;
        majorTickLength = dm.density * 24;
        textTopMargin = dm.density * 8;
        unitGap = dm.density * 4;

        gestureDetector = new GestureDetectorCompat(context, this);

        scroller = new OverScroller(getContext(), new DecelerateInterpolator());

        setSelectedValue(defaultValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Example: 200 steps at a 16dp spacing on a density-2 screen gives 200 * 32 = 6400px.
        contentWidth = (maxValue - minValue) / step * tickSpacing;
        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = (int) contentWidth;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getContentHeight();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        // width / 2 is integer division, so an odd width of 1081 gives 540.
        halfWidth = width / 2;
        // Rounded up so the half screen is always filled with ticks: ceil(540 / 32) = ceil(16.875)
        // = 17.
        halfVisibleTicks = (int) Math.ceil(halfWidth / tickSpacing);
        setMeasuredDimension(width, height);
    }

    private int getContentHeight() {
        return (int) (majorTickLength + textTopMargin + selectedTextPaint.getTextSize() + unitGap + unitPaint.getTextSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only ticks within halfVisibleTicks of the selection are drawn, with the range limited to
        // twice that beyond either end. At the first or last index it is extended by another half
        // screen, so ticks continue past the ends of the range, where they get no labels.
        int start = selectedIndex - halfVisibleTicks;
        int end = selectedIndex + halfVisibleTicks;
        int tickIndex = Math.max(start, -halfVisibleTicks * 2);
        int tickEndIndex = Math.min(end, tickCount + halfVisibleTicks * 2);
        if(selectedIndex == tickCount - 1) {
            tickEndIndex += halfVisibleTicks;
        }else if(selectedIndex == 0){
            tickIndex -= halfVisibleTicks;
        }
        // Tick positions are in content coordinates; scrolling the view shifts them so the tick at
        // scrollX + halfWidth appears at the centre.
        float tickStartX = tickIndex * tickSpacing;
        Rect rect = new Rect();
        while (tickIndex < tickEndIndex) {
            // Indices that are multiples of 10 get the full length, odd multiples of 5 get three
            // quarters, and all others get half.
            boolean isOdd = tickIndex % 2 != 0;
            boolean isMultipleOfFive = tickIndex % 5 == 0;

            if(tickIndex == selectedIndex) {
                linePaint.setColor(accentColor);
            }else {
                linePaint.setColor(lineColor);
            }
            if (!isOdd && isMultipleOfFive) {
                canvas.drawLine(tickStartX, 0, tickStartX, majorTickLength, linePaint);
            } else if (isOdd && isMultipleOfFive){
                canvas.drawLine(tickStartX, 0, tickStartX, majorTickLength * 3 / 4, linePaint);
            }else {
                canvas.drawLine(tickStartX, 0, tickStartX, majorTickLength / 2, linePaint);
            }

            // Labels appear only for indices inside the range. Even ticks right next to the
            // selection have no label, which keeps them clear of the larger selected text; for
            // example, when 51 is selected, 50 and 52 go unlabelled.
            if (tickCount > 0 &&  tickIndex >= 0 && tickIndex < tickCount) {
                if (selectedIndex == tickIndex) {
                    String value = formatValue(tickIndex * step + minValue);
                    selectedTextPaint.getTextBounds(value, 0, value.length(), rect);
                    float textStartY = majorTickLength + textTopMargin + rect.height();
                    canvas.drawText(value, tickStartX - rect.width() / 2, textStartY, selectedTextPaint);

                    unitPaint.getTextBounds(unit, 0 ,unit.length(), rect);
                    canvas.drawText(unit, tickStartX - rect.width()/2, textStartY + unitGap + rect.height(), unitPaint);
                } else if (!isOdd && Math.abs(selectedIndex - tickIndex) > 1) {
                    String value = formatValue(tickIndex * step + minValue);
                    textPaint.getTextBounds(value, 0, value.length(), rect);
                    canvas.drawText(value, tickStartX - rect.width() / 2,
                            majorTickLength + textTopMargin + rect.height(), textPaint);
                }
            }
            tickStartX += tickSpacing;
            tickIndex++;
        }
        linePaint.setColor(lineColor);
        float y = linePaint.getStrokeWidth() / 2;
        // The baseline runs half a screen beyond the first and last ticks, so it covers every
        // scroll position from -halfWidth to contentWidth - halfWidth.
        canvas.drawLine(-halfWidth, y, contentWidth + halfWidth, y, linePaint);
    }

    private String formatValue(float value) {
        // Multiplying by 10 and truncating keeps one decimal place: 60.0 gives "60", 60.5 gives
        // "60.5", and 60.57 gives "60.5".
        int intValue = (int) (value * 10);
        if (intValue % 10 == 0) {
            return String.valueOf(intValue / 10);
        } else {
            return String.valueOf(intValue / 10f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);
        // onFling runs inside the detector call above, during ACTION_UP, so flinging is already
        // set when this check runs. A plain release snaps at once, and a fling snaps later in
        // computeScroll.
        if (!flinging && MotionEvent.ACTION_UP == event.getAction()) {
            snapToSelected();
            result = true;
        }
        result = result || super.onTouchEvent(event);
        return result;
    }

    private void snapToSelected() {
        int scrollX = getScrollX();
        // The target scrollX puts the selected tick at the centre: with index 40, spacing 32 and
        // halfWidth 540 the target is 740, so from 730 dx is 10.
        int dx = (int) (selectedIndex * tickSpacing - scrollX - halfWidth);
        scroller.startScroll(scrollX, 0, dx, 0);
        postInvalidate();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running scroll or fling so the finger takes over at once.
        // Returning true makes the detector go on reporting the gesture.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        flinging = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        playSoundEffect(SoundEffectConstants.CLICK);
        // This turns the tap's x in the view into the scrollX that would centre it;
        // selectByScrollX then adds halfWidth back to find the tick under the tap.
        selectByScrollX((int) (getScrollX() + e.getX() - halfWidth));
        snapToSelected();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float scrollX = getScrollX();
        // scrollX of -halfWidth centres the first tick, and contentWidth - halfWidth centres the
        // last. Beyond either one, a drag moves a quarter as far.
        if (scrollX < -halfWidth) {
            distanceX = distanceX / 4;
        } else if (scrollX > contentWidth - halfWidth) {
            distanceX = distanceX / 4;
        }
        scrollBy((int) distanceX, 0);
        syncSelection();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float scrollX = getScrollX();
        // A fling that starts outside the range is refused, which leaves flinging false so the
        // same ACTION_UP snaps back.
        if (scrollX < (-halfWidth) || (scrollX > (contentWidth - halfWidth))) {
            return false;
        }
        flinging = true;
        // The velocity is negated because a finger moving right means scrollX should decrease.
        fling((int) -velocityX);
        return true;
    }

    private void fling(int velocityX) {
        // The fling uses a third of the velocity, is bounded to the centred-first and centred-last
        // scroll positions, and may overshoot by a quarter of halfWidth.
        scroller.fling(getScrollX(), 0, velocityX / 3, 0, (int) -halfWidth, (int) (contentWidth - halfWidth),
                0, 0, (int) (halfWidth / 4), 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            float scrollX = getScrollX();
            // Past either bound the animation is stopped, and the next frame sees it finished and
            // snaps back through the flinging branch.
            if (scrollX < (-halfWidth) || (scrollX > (contentWidth - halfWidth))) {
                scroller.abortAnimation();
            }
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            syncSelection();
            invalidate();
        } else if (flinging) {
            flinging = false;
            snapToSelected();
        }
    }

    private int clampIndex(int i) {
        if (i < 0) {
            i = 0;
        } else if (i >= tickCount) {
            i = tickCount - 1;
        }
        return i;
    }

    private void selectByScrollX(int x) {
        // The content x at the centre divided by the spacing gives the nearest tick: x 730 with
        // halfWidth 540 gives 1270 / 32 = 39.69, which rounds to 40, and the result is clamped to
        // the range. The listener fires only when the index changes.
        int index = clampIndex(Math.round((x + halfWidth) / tickSpacing));
        if (selectedIndex != index) {
            selectedIndex = index;
            if (listener != null) {
                listener.onValueChanged(this, selectedIndex, getSelectedValue());
            }
        }
    }

    private void syncSelection() {
        selectByScrollX(getScrollX());
    }

    public void setSelectedIndex(int index) {
        // The index is stored at once, without clamping. The scroll is posted so that it uses the
        // measured halfWidth, and the sync that follows notifies the listener only if the index it
        // works out from the scroll differs from this stored one.
        selectedIndex = index;
        post(new Runnable() {
            @Override
            public void run() {
                int scrollX = (int) (selectedIndex * tickSpacing - halfWidth);
                scrollTo(scrollX, 0);
                invalidate();
                syncSelection();
            }
        });
    }

    public void setSelectedValue(float value) {
        if(value < minValue || value > maxValue) {
            return;
        }
        // The value is truncated to a whole step: 60.7 with a minimum of 40 gives index 20, which
        // is 60. Values outside the range are ignored.
        int index = (int) ((value - minValue) / step);
        setSelectedIndex(index);
    }

    public float getSelectedValue() {
        return selectedIndex * step + minValue;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChanged(WeightRuler ruler, int index, float value);
    }
}
