/*
 * Draws a circular progress ring centred in the view: a faint circle, a fainter and larger circle
 * around it, and a solid arc over the inner circle whose length follows the last value passed to
 * setdata. setdata stores the value and requests a redraw. onDraw recomputes the centre and draws
 * all three shapes on every pass, and drawProgress relies on the canvas and centre that onDraw has
 * just stored.
 */
package com.example.lbq.guard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class HyalineProgressBar  extends View {

    private Canvas tz_canvas;
    private Paint tz_paint_1;
    private Paint tz_paint_2;
    private Paint tz_paint_3;
    private int xWidth;
    private int yHeight;
    /**
     * Last value from setdata; onDraw turns it into 15 degrees of arc per 170 units, so 85 gives
     * 7.5 degrees and a full circle needs 4080.
     */
    private  double progressValue;

    public HyalineProgressBar(Context context) {
        super(context);
        init(context,null);
    }

    public HyalineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    private void init(Context context,AttributeSet attrs)
    {


        tz_paint_1 = new Paint();
        tz_paint_1.setColor(Color.WHITE);
        // An alpha of 80 out of 255 makes the inner circle translucent; its style is set to STROKE
        // in onDraw.
        tz_paint_1.setAlpha(80);
        tz_paint_1.setStrokeWidth(10);
        tz_paint_1.setAntiAlias(true);
        tz_paint_1.setDither(true);
        tz_paint_1.setStrokeJoin(Paint.Join.ROUND);
        tz_paint_1.setStrokeCap(Paint.Cap.ROUND);

        tz_paint_2= new Paint();
        tz_paint_2.setColor(Color.WHITE);
        tz_paint_2.setStrokeWidth(10);
        tz_paint_2.setAntiAlias(true);
        tz_paint_2.setDither(true);
        tz_paint_2.setStyle(Paint.Style.STROKE);
        tz_paint_2.setStrokeJoin(Paint.Join.ROUND);
        tz_paint_2.setStrokeCap(Paint.Cap.ROUND);

        tz_paint_3= new Paint();
        tz_paint_3.setColor(Color.WHITE);
        tz_paint_3.setAlpha(50);
        tz_paint_3.setStrokeWidth(3);
        tz_paint_3.setAntiAlias(true);
        tz_paint_3.setDither(true);
        tz_paint_3.setStyle(Paint.Style.STROKE);
        tz_paint_3.setStrokeJoin(Paint.Join.ROUND);
        tz_paint_3.setStrokeCap(Paint.Cap.ROUND);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        tz_canvas=canvas;
        xWidth=getWidth()/2;
        yHeight=getHeight()/2;

        //基本圆
        tz_paint_1.setStyle(Paint.Style.STROKE);
        // The radii 170 and 200 are raw pixels, so the ring does not scale with screen density.
        canvas.drawCircle(xWidth,yHeight,170,tz_paint_1);
        //背景圆
        canvas.drawCircle(xWidth,yHeight,200,tz_paint_3);
        //进度条
        drawProgress((float) (progressValue / 170) * 15);


    }
    public synchronized void setdata(double db)
    {
        progressValue=db;
        // postInvalidate, unlike invalidate, may be called from a non-UI thread, and the ring is
        // redrawn on a later frame.
        postInvalidate();

        Log.e("dd", "setdata: "+db );

    }
    /**
     * Call only from onDraw, because it draws on the canvas saved there and uses the centre
     * computed there.
     */
    public void  drawProgress(float sweepAngle)
    {

        // Uses the same centre and 170 radius as the inner circle, so the arc traces over it,
        // starting at 0 degrees (three o'clock) and sweeping clockwise.
        RectF oval = new RectF(xWidth - 170, yHeight - 170, xWidth + 170, yHeight + 170);
        tz_canvas.drawArc(oval, 0, sweepAngle, false, tz_paint_2);

    }

}
