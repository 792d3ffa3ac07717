/*
 * An overlay that fills the whole view with a translucent dark colour and punches a transparent
 * circle, of fixed radius, at a point set through setXY. setXY stores the point and invalidates,
 * which leads to onDraw repainting the mask and erasing the circle. onSizeChanged keeps a centred
 * frame rectangle covering 80% of the width and 90% of the height, and getFrameRect hands callers
 * a copy of it.
 */
package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.video.taptapdownloader.videodownloader.tapfree.R;

public class MaskView extends View {
    private Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect frame = new Rect();//这里存储的是中间染色区域的坐标
    private int maskColor = Color.argb(100, 0, 0, 0);
    /**
     * The radius is read once in init from a dimension resource and stays fixed for the hole's
     * lifetime.
     */
    private float radius;
    private Context context;

    public MaskView(Context context) {
        super(context);

        init(context);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // A software layer gives the view its own bitmap, so the CLEAR eraser turns mask pixels
        // transparent and shows what lies beneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(5.0f);
        // This overwrites the argb default from the field initializer with the resource colour.
        maskColor = ContextCompat.getColor(context, R.color.black_70);


        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        radius = context.getResources().getDimension(R.dimen.dp_36);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: for a 1000×2000 view, the frame is 800×1800 with 100px on each side, giving
        // left 100, top 100, right 900 and bottom 1900.
        int frameWidth = (int) (w * 0.8f);
        int frameHeight = (int) (h * 0.90f);
        int horizontalSpace = (w - frameWidth) / 2;
        int verticalSpace = (h - frameHeight) / 2;
        frame.left = horizontalSpace;
        frame.top = verticalSpace;
        frame.right = horizontalSpace + frameWidth;
        frame.bottom = frameHeight + verticalSpace;
    }

    //中间撕裂的区域
    private float pointX, pointY;

    /**
     * Until this is called, the point is (0,0), so the hole is centred on the view's top-left
     * corner and only a quarter of it shows.
     */
    public void setXY(float x, float y) {
        pointX = x;
        pointY = y;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path field is rebuilt from the current frame, with 30px corners, on every draw.
        fillRectRound(frame.left, frame.top, frame.right, frame.bottom, 30f, 30f);

        // The mask is painted first so that the following circle, drawn with CLEAR, can erase a
        // hole through it.
        canvas.drawColor(maskColor);
        canvas.drawCircle(pointX, pointY, radius, eraser);
    }

    private Path path = new Path();

    /**
     * The right and bottom parameters are coordinates, not lengths. w and h are the
     * straight edge lengths left after two corners, e.g. 100 to 900 with rx 30 gives 740. They go
     * negative when a side is shorter than 2·rx.
     */
    private void fillRectRound(float x, float y, float right, float bottom, float rx, float ry) {
        // The path is a reused field, so it must be reset; otherwise each draw would append
        // another outline to the previous ones.
        path.reset();
        float w = right - x - 2 * rx;
        float h = bottom - y - 2 * ry;
        // The path starts on the left edge, ry below the top. It then runs clockwise: a quadratic
        // curve into each corner and a straight segment along each edge, finishing back at the
        // start.
        path.moveTo(x, y + ry);
        path.rQuadTo(0, -ry, rx, -ry);
        path.rLineTo(w, 0);
        path.rQuadTo(rx, 0, rx, ry);
        path.rLineTo(0, h);
        path.rQuadTo(0, ry, -rx, ry);
        path.rLineTo(-w, 0);
        path.rQuadTo(-rx, 0, -rx, -ry);
        path.rLineTo(0, -h);
        path.close();
    }

    /**
     * A new Rect is returned, so changes the caller makes don't reach the frame used in drawing.
     */
    public Rect getFrameRect() {
        return new Rect(frame);
    }
}
