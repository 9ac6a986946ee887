/*
 * A progress bar drawn by hand as a rounded background bar, a rounded fill whose width is in
 * proportion to progress over max, and a centred percentage label. Colours are kept in fields set
 * by the three setters and read on each draw. setBackgroundColor is overridden to store a colour
 * rather than change the view's background. One Paint is created by every constructor and restyled
 * for each part in onDraw.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CXEProgressBar extends ProgressBar {
    private Paint mPaint;

    private int backgroundColor = Color.WHITE;
    private int progressColor = Color.rgb(252,126,0);
    private int textColor = Color.BLACK;


    public CXEProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public CXEProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CXEProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();

    }

    @Override
    public synchronized void setProgress(int progress) {

        super.setProgress(progress);

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        //画背景
        //画进度条
        //画文字

        int viewHeight = getHeight() / 2;

        // The corner radius is half the height, so each end of the bar is a semicircle.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(backgroundColor);

        RectF rectF = new RectF(0, 0, getWidth(), getHeight() - 1);

        canvas.drawRoundRect(rectF, viewHeight, viewHeight, mPaint);

        mPaint.setColor(progressColor);
        // Integer arithmetic multiplies before dividing: width 300, progress 40 and max 100 give a
        // fill 120 pixels wide.
        rectF = new RectF(0,0,getWidth() * getProgress() / getMax(), getHeight() - 1);
        canvas.drawRoundRect(rectF,viewHeight,viewHeight, mPaint);

        // The label truncates: progress 37 of max 200 shows 18%.
        String text = String.valueOf(getProgress() * 100 / getMax()) + "%";

        Rect bounds = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), bounds);

        // Subtracting the centre of the text bounds from the centre of the view puts the middle of
        // the text, not its baseline, at the middle of the view.
        int textX = getWidth() / 2 - bounds.centerX() ;
        int textY = getHeight() / 2 - bounds.centerY();

        Typeface font = Typeface.create("微软雅黑", Typeface.BOLD);
        mPaint.setTypeface(font);

        mPaint.setColor(textColor);

        canvas.drawText(text, textX, textY, mPaint);


    }



    private void initPaint(){
        mPaint = new Paint();
        // Text size 40 is in pixels; it is set once here and onDraw does not change it.
        mPaint.setTextSize(40);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void setBackgroundColor(int color){
        backgroundColor = color;
    }

    public void setProgressColor(int color){
        progressColor = color;
    }



    public void setTextColor(int color){
        textColor = color;
    }

}
