/*
 * Draws a grey line along the bottom of an EditText, one dp thick, after the normal text drawing.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field drawn with a single line under the text instead of a box (login fields and the
 * search bar).
 */
public class LineEditText extends EditText {

    private Paint mLinePaint;

    public LineEditText(Context context) {
        super(context);
        init();
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        // The stroke width equals the screen density, which is one dp in pixels; for example, 3 px
        // on a density-3 screen.
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mLinePaint.setColor(0xffcfcfcf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas coordinates move with the view's scroll, so the scroll offsets are added to keep
        // the line at the visible bottom edge. Subtracting the stroke width lifts the centred
        // stroke fully inside the view.
        float y = getHeight() - mLinePaint.getStrokeWidth() + getScrollY();
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mLinePaint);
    }
}
