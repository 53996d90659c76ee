/*
 * Paints a translucent layer over its whole area with one circle left clear; setXY only stores the
 * circle's screen position, and each onDraw converts it to this view's own coordinates.
 */
package com.lorlemex.gxexapp.home.xml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 新手指引的半透明遮罩，在setXY给的位置留一个透明的圆洞，露出下面要介绍的按钮。
 */
public class FrameLayoutWithHole extends FrameLayout {

    /**
     * 洞的半径(dp)，盖住首页40dp的入口图标
     */
    private static final int HOLE_RADIUS_DP = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int holeX;
    private int holeY;

    public FrameLayoutWithHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, which would leave the mask unpainted.
        setWillNotDraw(false);
        paint.setColor(0x99000000);
        // With EVEN_ODD fill the circle is covered by both the rectangle and itself, so it stays
        // unfilled and forms the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * @param x 洞的圆心在屏幕上的横坐标
     * @param y 洞的圆心在屏幕上的纵坐标
     */
    public void setXY(int x, int y) {
        holeX = x;
        holeY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        float r = HOLE_RADIUS_DP * getResources().getDisplayMetrics().density;
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // Example: a hole at screen (540, 900) on a view placed at screen (0, 60) with density 3
        // gives a circle at (540, 840) with a 120 px radius.
        path.addCircle(holeX - location[0], holeY - location[1], r, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
