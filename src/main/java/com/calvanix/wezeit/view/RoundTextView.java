/*
 * Draws a filled rounded rectangle in a stored ARGB color behind the text, then lets TextView draw
 * its text on top. The corner radius comes from the layout attributes when the view is built. The
 * color setters only change fields, so a new color shows on the next draw.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calvanix.wezeit.R;

/**
 * 自定义圆角的textview
 * 
 */
public class RoundTextView extends TextView
{
	private int mCornerSize = 0;
	
	private int mColorA = 255;
	private int mColorR = 255;
	private int mColorG = 236;
	private int mColorB = 0;
	
	private Paint mPaint;
	
	private Context mContext;
	
    public RoundTextView(Context context, AttributeSet attrs )
    {
        super(context, attrs);
        
        getAttrs(context, attrs);
        mContext = context;
        
        // The one Paint is reused on every draw, and its color is set again right before each
        // rounded rectangle is drawn.
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint.setAntiAlias( true );
    }

    public void setRGB(int r, int g, int b)
    {
    	this.mColorR = r;
    	this.mColorG = g;
    	this.mColorB = b;
    }
    
    public void setARGB(int a, int r, int g, int b)
    {
    	this.mColorA = a;
    	this.mColorR = r;
    	this.mColorG = g;
    	this.mColorB = b;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	// The background is drawn before super.onDraw so the text ends up above it.
    	setBackgroundRounded(canvas, getMeasuredWidth(), getMeasuredHeight(), this);
        super.onDraw(canvas);
    }

    private void getAttrs(Context context, AttributeSet attrs)
    {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.round_textview );
        // Reads index 1 of the round_textview styleable, with a default of 8 px when it is absent;
        // the int cast truncates, so 8.7 becomes 8.
        mCornerSize = (int) ta.getDimension(1, 8);
        ta.recycle();
    }

    public void setBackgroundRounded(Canvas c, int w, int h, View v)
    {
    	// Skips drawing while the view has no size yet, for example before it has been measured.
    	if (w > 0 && h > 0)
    	{
    		mPaint.setARGB(mColorA, mColorR, mColorG, mColorB);
    		RectF rec = new RectF(0, 0, w, h);
    		c.drawRoundRect(rec, mCornerSize, mCornerSize, mPaint);
    	}
    }
    
    public String getColorStr()
    {
    	return " mColorR: " + mColorR + " mColorG: " + mColorG + " mColorB: " + mColorB;
    }
}
