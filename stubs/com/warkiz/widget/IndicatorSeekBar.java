// Stand-in for the IndicatorSeekBar widget (com.warkiz.widget, not served by any registry here):
// written from the app's callers.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A horizontal seek bar from 0 to max whose thumb follows the finger. While the thumb is dragged,
 * the indicator's content view is drawn above it. It has no ticks, so the tick position passed to
 * the listener is always 0 and the section never changes.
 */
public class IndicatorSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    /** The bubble shown above the thumb while it is dragged. */
    public class Indicator {
        private View contentView;

        public void setContentView(View view) {
            if (contentView != view) {
                contentView = view;
                requestLayout();
            }
            invalidate();
        }

        public View getContentView() {
            return contentView;
        }
    }

    private final Indicator indicator = new Indicator();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float max = 100;
    private float progress = 0;
    private boolean tracking = false;
    private OnSeekBarChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads none of the widget's own XML attributes (such as max or colours), unlike the
     * IndicatorSeekBar library, which configures itself from them; here the thumb radius, colours
     * and stroke widths are fixed.
     */
    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        progressPaint.setStrokeWidth(2 * density);
    }

    public void setOnSeekChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setMax(float max) {
        this.max = Math.max(0, max);
        if (progress > this.max) {
            setProgressInternal(this.max, false);
        }
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setProgress(float progress) {
        setProgressInternal(progress, false);
    }

    public int getProgress() {
        return Math.round(progress);
    }

    private void setProgressInternal(float value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, getProgress(), progress, fromUser);
            }
            invalidate();
        }
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbX() {
        float start = trackStart();
        return max <= 0 ? start : start + (trackEnd() - start) * progress / max;
    }

    private int indicatorHeight() {
        View content = indicator.contentView;
        if (content == null) {
            return 0;
        }
        if (content.getLayoutParams() == null) {
            content.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (4 * thumbRadius) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom() + indicatorHeight(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() - getPaddingBottom() - thumbRadius;
        float x = thumbX();
        canvas.drawLine(trackStart(), cy, trackEnd(), cy, trackPaint);
        canvas.drawLine(trackStart(), cy, x, cy, progressPaint);
        canvas.drawCircle(x, cy, thumbRadius, progressPaint);

        View content = indicator.contentView;
        if (tracking && content != null) {
            int h = indicatorHeight();
            int w = content.getMeasuredWidth();
            content.layout(0, 0, w, h);
            float left = Math.max(0, Math.min(getWidth() - w, x - w / 2f));
            float top = Math.max(0, cy - thumbRadius - h);
            canvas.save();
            canvas.translate(left, top);
            content.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, 0);
                }
                moveThumbTo(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    moveThumbTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumbTo(event.getX());
                    }
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumbTo(float x) {
        float start = trackStart();
        float length = trackEnd() - start;
        float fraction = length <= 0 ? 0 : (x - start) / length;
        setProgressInternal(fraction * max, true);
    }
}
