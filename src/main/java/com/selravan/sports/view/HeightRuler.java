/*
 * Draws a vertical ruler of heights from 120 to 240 cm in one-centimetre steps and lets the user
 * pick a value by dragging, flinging or tapping. The scale is drawn in content coordinates and
 * moved by the view's own scrollY, so the tick at the vertical centre is the selected one: index =
 * round((scrollY + centerOffset) / indexSpacing). A GestureDetectorCompat feeds onScroll, onFling
 * and onSingleTapUp, and an OverScroller drives flings and snapping through computeScroll. Each of
 * these paths ends in updateSelection, which notifies the listener only when the index changes.
 * onMeasure sets centerOffset and halfVisibleTicks, so the scroll math depends on a measure pass
 * having run.
 */
package com.selravan.sports.view;

import android.content.Context;
import android.content.res.Resources;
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

public class HeightRuler extends View implements GestureDetector.OnGestureListener {

    private static final int GRAY_COLOR = Color.rgb(141, 141, 141);
    private static final int LABEL_COLOR = Color.rgb(141, 141, 141);
    private static final int HIGHLIGHT_COLOR = Color.rgb(247, 134, 66);

    public interface OnValueChangeListener {
        void onValueChanged(HeightRuler ruler, int index, float value);
    }

    /**
     * Centimetres per tick; the tick count, contentHeight and the value-to-index formulas all
     * scale by it.
     */
    private float valueStep = 1;

    /**
     * Index of the tick on the centre line; it is -1 until the constructor's setSelectedValue sets
     * it.
     */
    private int selectedIndex = -1;

    private Paint valuePaint;
    private Paint unitPaint;
    private Paint linePaint;
    private Paint labelPaint;

    private String unitText;

    private int maxIndex;
    /**
     * Half the view height; subtracting it from a tick's y gives the scroll that puts that tick on
     * the centre line.
     */
    private float centerOffset;
    private float contentHeight;
    private float longTickLength;
    private float indexSpacing;
    private float labelMargin;
    private float unitMargin;

    // 滚动相关
    private boolean isFlinging;

    private GestureDetectorCompat gestureDetector;
    private OverScroller scroller;
    private OnValueChangeListener valueChangeListener;

    /**
     * Number of ticks between the centre and one edge, so onDraw draws only about one screen of
     * ticks around the selection.
     */
    private int halfVisibleTicks;

    public HeightRuler(Context context) {
        this(context, null);
    }

    public HeightRuler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(2F * metrics.density);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(LABEL_COLOR);
        labelPaint.setTextSize(12F * metrics.density);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(HIGHLIGHT_COLOR);
        valuePaint.setTextSize(18F * metrics.density);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(HIGHLIGHT_COLOR);
        unitPaint.setTextSize(12F * metrics.density);

        unitText = resources.getString(R.string.cm);
        // 120 / 1 + 1 = 121 ticks, with indices 0 to 120 standing for 120 to 240 cm.
        maxIndex = (int) (120 / valueStep) + 1;
        indexSpacing = 16F * metrics.density;
        longTickLength = 24F * metrics.density;

        // 标签间距
        labelMargin = 8F * metrics.density;
        // 单位间距
        unitMargin = 4F * metrics.density;

        gestureDetector = new GestureDetectorCompat(context, this);
        scroller = new OverScroller(getContext(), new DecelerateInterpolator());
        // Sets the default of 170 cm; setSelectedIndex posts the scroll because the sizes are not
        // known before layout.
        setSelectedValue(170);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize;
        if (widthMode != MeasureSpec.EXACTLY) {
            width = computeWidth();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        // The natural height is the whole scale, 120 steps of indexSpacing; at density 2 that is
        // 120 * 32 = 3840 px. A smaller exact or at-most height only limits the visible window.
        float computeHeight = ((120 / valueStep) * indexSpacing);
        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            height = (int) computeHeight;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        contentHeight = computeHeight;
        // Uses integer division on the height. For example, a height of 400 at density 2 gives
        // centerOffset 200 and halfVisibleTicks ceil(200 / 32) = 7.
        centerOffset = height / 2;
        halfVisibleTicks = (int) Math.ceil(centerOffset / indexSpacing);

        setMeasuredDimension(width, height);
    }

    private int computeWidth() {
        String text = formatValue(240F);

        Rect rect = new Rect();
        valuePaint.getTextBounds(text, 0, text.length(), rect);
        int textWidth = rect.width();

        rect = new Rect();
        unitPaint.getTextBounds(unitText, 0, unitText.length(), rect);
        int unitWidth = rect.width();

        // 左侧刻度长度 + 标签间距 + 数字宽度 + 单位间距 + 单位宽度
        return (int) (longTickLength + labelMargin + textWidth + unitMargin + unitWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect;

        // Draws half a screen of ticks on each side of the selection. At the first or last index,
        // the range is extended by another half screen on the empty side so the overscrolled area
        // still shows ticks.
        int startIndex = selectedIndex - halfVisibleTicks;
        int endIndex = selectedIndex + halfVisibleTicks;
        startIndex = Math.max(startIndex, -halfVisibleTicks * 2);
        endIndex = Math.min(endIndex, maxIndex + halfVisibleTicks * 2);

        if (selectedIndex == maxIndex - 1) {
            endIndex += halfVisibleTicks;
        } else if (selectedIndex == 0) {
            startIndex -= halfVisibleTicks;
        }

        // Tick i sits at y = i * indexSpacing in content space; the canvas is already shifted by
        // scrollY, so no scroll offset is added here.
        float offsetY = startIndex * indexSpacing;
        rect = new Rect();

        for (int i = startIndex; i < endIndex; i++) {
            boolean mod2Equ0 = i % 2 == 0;
            boolean mod5Equ0 = i % 5 == 0;

            if (i == selectedIndex) {
                linePaint.setColor(HIGHLIGHT_COLOR);
            } else {
                linePaint.setColor(GRAY_COLOR);
            }


            // Indices divisible by 10 get a full-length tick, other multiples of 5 get three
            // quarters, and the rest get half. For example, 130 cm (index 10) is long, 125 (index
            // 5) is medium and 121 is short.
            if (mod2Equ0 && mod5Equ0) {
                canvas.drawLine(0, offsetY, longTickLength, offsetY, linePaint);
            } else if (!mod2Equ0 && mod5Equ0) {
                canvas.drawLine(0, offsetY, longTickLength * 3F / 4, offsetY, linePaint);
            } else {
                canvas.drawLine(0, offsetY, longTickLength / 2, offsetY, linePaint);
            }

            String text;
            // Ticks outside 0 to maxIndex - 1 are drawn only to fill the overscroll and get no
            // label.
            if (maxIndex > 0 && i >= 0 && i < maxIndex) {
                if (selectedIndex == i) {
                    text = formatValue(i * valueStep + 120);

                    valuePaint.getTextBounds(text, 0, text.length(), rect);
                    canvas.drawText(text, longTickLength + labelMargin, offsetY + (rect.height() / 2), valuePaint);

                    float x = longTickLength + labelMargin + rect.width() + unitMargin;
                    unitPaint.getTextBounds(unitText, 0, unitText.length(), rect);
                    canvas.drawText(unitText, x, offsetY + (rect.height() / 2), unitPaint);
                } else if (i % 2 == 0) {
                    // Even labels next to the selected tick are skipped so they do not overlap the
                    // larger highlighted value.
                    if (Math.abs(selectedIndex - i) > 1) {
                        text = formatValue(i * valueStep + 120);
                        labelPaint.getTextBounds(text, 0, text.length(), rect);
                        canvas.drawText(text, longTickLength + labelMargin, offsetY + (rect.height() / 2), labelPaint);
                    }
                }
            }

            offsetY += indexSpacing;
        }

        linePaint.setColor(GRAY_COLOR);
        // The spine is inset by half the stroke width so the whole line shows at the left edge,
        // and it runs centerOffset past both ends to cover the overscroll.
        float x = linePaint.getStrokeWidth() / 2;
        canvas.drawLine(x, -centerOffset, x, contentHeight + centerOffset, linePaint);
    }

    private String formatValue(float value) {
        // Works in tenths, so 170.0 becomes 1700 and prints "170", while 170.5 becomes 1705 and
        // prints "170.5". Finer fractions are truncated.
        value *= 10;
        int i = (int) value;
        return i % 10 == 0 ? String.valueOf(i / 10) : String.valueOf(i / 10F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = gestureDetector.onTouchEvent(event);
        // A release that did not start a fling snaps to the selected tick; after a fling, the snap
        // happens later in computeScroll.
        if (!isFlinging) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                animateToSelected();
                result = true;
            }
        }
        return result || super.onTouchEvent(event);
    }

    private void animateToSelected() {
        int scrollY = getScrollY();
        // The distance from the current scroll to the one that centres the selected tick. With
        // index 50, spacing 32 and centerOffset 200, the target is 1400, so from scrollY 1390 the
        // scroller moves by 10.
        float y = (selectedIndex * indexSpacing) - scrollY - centerOffset;
        scroller.startScroll(0, scrollY, 0, (int) y);
        postInvalidate();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch stops any fling or snap in progress, and the parent is asked not to intercept so
        // a scrolling container does not take the drag.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        isFlinging = false;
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
        int scrollY = getScrollY();
        // Converts the tap's view y into the scroll that would centre the tapped point, so
        // updateSelection picks the tick under the finger.
        int y = (int) (scrollY + e.getY() - centerOffset);
        updateSelection(y);
        animateToSelected();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float y = getScrollY();
        // Past either end, the drag distance is quartered so overscrolling feels resistant.
        if (y < -centerOffset) {
            distanceY /= 4;
        } else if (y > contentHeight - centerOffset) {
            distanceY /= 4;
        }

        scrollBy(0, (int) distanceY);

        syncSelectionWithScroll();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = true;
        float y = getScrollY();
        // A fling that starts already overscrolled is refused, and the release snaps back instead.
        if (y < -centerOffset || y > contentHeight - centerOffset) {
            result = false;
        } else {
            isFlinging = true;
            flingScroll((int) -velocityY);
        }
        return result;
    }

    private void flingScroll(int velocityY) {
        // The velocity is negated because scrolling runs opposite to the finger, and it is divided
        // by 3 to damp it. The bounds let the first and last ticks reach the centre, with
        // centerOffset / 4 of overscroll allowed.
        scroller.fling(
                0,
                getScrollY(),
                0,
                velocityY / 3,
                0,
                0,
                (int) -centerOffset,
                (int) (contentHeight - centerOffset),
                0,
                (int) (centerOffset / 4)
        );
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            float y = getScrollY();
            // Once the scroll leaves the bounds, the animation is aborted, but this frame's
            // position is still applied.
            if (y < -centerOffset || y > contentHeight - centerOffset) {
                scroller.abortAnimation();
            }
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            syncSelectionWithScroll();
            invalidate();
        } else if (isFlinging) {
            isFlinging = false;
            animateToSelected();
        }
    }

    private int clampIndex(int value) {
        if (value < 0) {
            value = 0;
        } else if (value >= maxIndex) {
            value = maxIndex - 1;
        }
        return value;
    }

    private void updateSelection(int scrollY) {
        // Rounds to the nearest tick. With spacing 32 and centerOffset 200, scrollY 1410 gives
        // 1610 / 32 = 50.3, which selects index 50.
        int selection = clampIndex(Math.round((scrollY + centerOffset) / indexSpacing));
        if (selectedIndex != selection) {
            selectedIndex = selection;
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(this, selectedIndex, getSelectedValue());
            }
        }
    }

    private void syncSelectionWithScroll() {
        updateSelection(getScrollY());
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Posted so the scroll is computed with the measured centerOffset; the follow-up sync
        // clamps the index and fires the listener if the index changed.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, (int) (selectedIndex * indexSpacing - centerOffset));
                invalidate();
                syncSelectionWithScroll();
            }
        });
    }

    public void setSelectedValue(float value) {
        if (value < 120 || value > 240) {
            return;
        }

        // Truncates toward the lower tick, so 170.7 gives index 50 (170 cm); values outside 120 to
        // 240 are ignored.
        int index = (int) ((value - 120) / valueStep);
        setSelectedIndex(index);
    }

    public float getSelectedValue() {
        return selectedIndex * valueStep + 120;
    }

    public void setOnValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }
}
