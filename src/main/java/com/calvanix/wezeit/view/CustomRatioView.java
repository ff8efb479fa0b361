/*
 * Draws a horizontal bar split into coloured segments, one per value passed to
 * setProgressAndNameData, each labelled with its whole-number percentage on the left and, when its
 * share is at least 30%, its name on the right. onDraw turns the values into real ratios with
 * getRatioArr and widens small shares for drawing with getDrawAreaRatioArr. It then lays the
 * segments left to right across mRealWidth, which onSizeChanged fills in. Text sizes and the side
 * margin come from styled attributes read once in the constructor, and when the height is not
 * exact, onMeasure derives it from the percentage text size.
 */
package com.calvanix.wezeit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calvanix.wezeit.R;

public class CustomRatioView extends View {

    private final int DEFAULT_NAME_TEXT_SIZE = 15;
    private final int DEFAULT_RATIO_HEIGHT = 30;
    private final int DEFAULT_RADIUS = 4; // 占比条的圆角
    private int mRealWidth;
    private Context mContext;
    private int[] mProgressArr; // 进度比例数组
    private String[] mNameArr; // 名称数组
    private int[] mBgColorArr; // 每个区域的颜色数组
    private float mTextLeftRightMargin = 20; // 文字距离两边的距离
    private Paint mPaint = new Paint();

    private float mNameTextSize;
    private float mRatioTextSize;
    private int mRatioTextColor = 0xffffffff;
    private int mCornerSize = 5;
    /**
     * Width in raw pixels, not dp, of the square patches drawn over segment ends where two
     * segments meet.
     */
    private int mBlankDistance = 10;

    public CustomRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgColorArr = new int[]{
                0xffff0000,
                0xff00ff00,
                0xff0000ff
        };
        // Must be set before initAttrs, whose dip2px calls read the display density through
        // mContext.
        mContext = context;
        mCornerSize = dip2px(context, DEFAULT_RADIUS);
        initAttrs(context,attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 若配置文件中没指定高度，则按比例文字大小设置默认高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY){
            mPaint.setTextSize(mRatioTextSize);

            // Ascent is negative, so with ascent -30 and descent 8 this gives -11, and the height
            // becomes 11 px plus top and bottom padding.
            float textHeight = (mPaint.ascent()+mPaint.descent())/2;

            int maxHeight = (int) (-textHeight + getPaddingBottom() + getPaddingTop());
            Log.d("", "ratio2 onMeasure height: " + maxHeight + " mRatioTextSize: " + mRatioTextSize);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRealWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progressSum  = getProgressSum(mProgressArr);
        // A null or empty array, or values summing to zero, draws nothing, so getRatioArr never
        // divides by zero.
        if(progressSum != 0){
            float[] ratioArr = getRatioArr(mProgressArr);
            float[] showRatioArr = getDrawAreaRatioArr(ratioArr);

            int s=ratioArr.length;
            int x = 0;
            int sum = 0;
            for (int i=0; i<s; i++){
                // Truncated to int, so the segments together can fall a few pixels short of
                // mRealWidth; x advances by the same truncated width, so segments never overlap.
                int drawAreaWidth = (int) (showRatioArr[i] * mRealWidth);
                Log.d("", "ratio2 i: " + i + " ratioArr[i]: " + showRatioArr[i]
                        +" progress: " + drawAreaWidth + " mRealWidth: "+mRealWidth);
                // mBgColorArr and mNameArr are indexed per segment, so each must be at least as
                // long as mProgressArr.
                mPaint.setColor(mBgColorArr[i]);
                RectF rectF = new RectF(x, 0, x+drawAreaWidth, getMeasuredHeight());
                // Each segment is a rounded rectangle; the square patches below cover its rounded
                // corners at inner edges, so only the outer ends of the whole bar look rounded.
                canvas.drawRoundRect(rectF, mCornerSize, mCornerSize, mPaint);

                // 设置交界处方形
                if (i==0){
                    RectF rectF2 = new RectF(x+drawAreaWidth-mBlankDistance, 0, x + drawAreaWidth, getMeasuredHeight());
                    canvas.drawRect(rectF2, mPaint);
                }else if (i== s-1){
                    RectF rectF2 = new RectF(x, 0, x + mBlankDistance, getMeasuredHeight());
                    canvas.drawRect(rectF2, mPaint);
                }else {
                    RectF rectF2 = new RectF(x, 0, x + mBlankDistance, getMeasuredHeight());
                    canvas.drawRect(rectF2, mPaint);
                    RectF rectF3 = new RectF(x+drawAreaWidth-mBlankDistance, 0, x + drawAreaWidth, getMeasuredHeight());
                    canvas.drawRect(rectF3, mPaint);
                }
                
                // 写进度比例
                mPaint.setTextSize(mRatioTextSize);
                mPaint.setColor(mRatioTextColor);
                Log.d("","ratio2 mRatioTextSize: " + mRatioTextSize);
                int ratio = (int) (ratioArr[i]*100);
                // The last segment takes whatever is left of 100, so the labels always total 100:
                // values [1, 2] give ratios 0.333 and 0.667, and the labels are 33% and 100 − 33 =
                // 67% rather than 66%.
                ratio = ( i==s-1 ? 100 - sum : ratio);
                sum += ratio;

                String progressValue = ratio+"%";

                // The baseline at textHeight + offY equals (height + textHeight) / 2, which
                // centres the box from ascent to descent vertically in the view.
                float textHeight = -(mPaint.ascent()+mPaint.descent());
                float offY = (getHeight() - textHeight) / 2f;
                canvas.drawText(progressValue, x+mTextLeftRightMargin, textHeight + offY, mPaint);

                // 写名称
                mPaint.setTextSize(mNameTextSize);
                float textWidth = mPaint.measureText(mNameArr[i]);
                float nameX = x + drawAreaWidth - textWidth - mTextLeftRightMargin;
                // Tests the real ratio, not the widened one, so a 10% share drawn at 30% width
                // still gets no name.
                if (ratioArr[i]>=0.3f)
                    canvas.drawText(mNameArr[i], nameX, textHeight + offY, mPaint);

                x += drawAreaWidth;
            }
        }
    }

    private float[] getRatioArr(int[] progressArr){
        int size = progressArr.length;
        float[] ratioArr = new float[size];
        int sum = getProgressSum(progressArr);
        for (int i=0; i<size; i++){
            // onDraw calls this only after checking that the sum is non-zero.
            ratioArr[i] = progressArr[i]*1.0f / sum ;
        }
        return ratioArr;
    }

    /**
     * Only the first two entries are adjusted: a non-zero share below 0.3 is widened to 0.3 and
     * the other takes the rest, e.g. [0.1, 0.9] draws as [0.3, 0.7]. A zero share stays zero.
     * With fewer than two entries the real ratios are returned as is.
     */
    private float[] getDrawAreaRatioArr(float[] ratioArr){
        if (ratioArr.length < 2)
            return ratioArr;
        float[] arr = new float[ratioArr.length];

        // 非零但过小的区域按最小比例显示
        float minRatio = 0.3f;
        if (ratioArr[0] < minRatio){
            if (ratioArr[0] != 0)
                arr[0]=minRatio;
            arr[1]=1-arr[0];
        }else if (ratioArr[1] < minRatio){
            if (ratioArr[1] != 0)
                arr[1]=minRatio;
            arr[0]=1-arr[1];
        }else {
            arr = ratioArr;
        }

        return arr;
    }

    private int getProgressSum(int[] progressArr){
        int sum=0;
        if (progressArr != null && progressArr.length >= 1){
            for (int n : progressArr)
                sum += n;
        }
        return sum;
    }

    /**
     * Progress values need not add up to 100, since onDraw divides each one by their sum;
     * invalidate schedules a redraw with the new arrays.
     */
    public void setProgressAndNameData(int[] progressArr, String[] nameArr, int[] bgColorArr){
        mProgressArr = progressArr;
        mNameArr = nameArr;
        mBgColorArr = bgColorArr;
        invalidate();
    }

    private void initAttrs(Context context,AttributeSet attrs){
        TypedArray a= context.obtainStyledAttributes(attrs, R.styleable.CustomRatioView);
        // Defaults are dp converted to pixels: 30 dp for the percentage text, 15 dp for names and
        // 10 dp for the side margin, which replaces the field's initial 20.
        mRatioTextSize= a.getDimension(0, dip2px(mContext, DEFAULT_RATIO_HEIGHT));
        mNameTextSize= a.getDimension(1, dip2px(mContext, DEFAULT_NAME_TEXT_SIZE));
        mTextLeftRightMargin= a.getDimension(2, dip2px(mContext, 10));
        a.recycle();
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 4 dp at density 2.625 is 10.5 + 0.5 =
        // 11.0, giving 11 rather than the 10 a plain cast would give.
        return (int) (dpValue * scale + 0.5f);
    }

}
