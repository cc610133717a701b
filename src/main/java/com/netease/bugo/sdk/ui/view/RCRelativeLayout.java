/*
 * Clips its children to a rounded rectangle or a circle, with an optional stroke along the edge,
 * and ignores touches outside that shape. Corner radii, circle mode and stroke come from XML
 * attributes. onSizeChanged builds the shape as a path, in circle mode on API 27 and newer also as
 * a bitmap, and as a touch region; dispatchDraw draws the children, then the stroke, then keeps
 * only pixels inside the shape using DST_IN. Because the shape is only rebuilt in onSizeChanged,
 * setCornersRadii and setRound take effect at the next size change.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;

public class RCRelativeLayout extends FrameLayout {
    private Path clipPath;
    /**
     * Eight values, an x and y radius per corner, in the order top left, top right, bottom right,
     * bottom left that addRoundRect reads.
     */
    private float[] cornerRadii = new float[8];

    private Paint paint;
    private Region clipRegion;
    private boolean roundAsCircle = false;

    /**
     * Pixels outside the view where the circle path below API 27 places its two moveTo points.
     */
    private int offset = 10;

    private int strokeColor;
    private int strokeWidth;
    private Bitmap mask = null;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RCRelativeLayout);
        roundAsCircle = array.getBoolean(R.styleable.RCRelativeLayout_round_as_circle, false);
        strokeColor = array.getColor(R.styleable.RCRelativeLayout_stroke_color, Color.WHITE);
        strokeWidth = array.getDimensionPixelSize(R.styleable.RCRelativeLayout_stroke_width, 0);

        // round_corner is the default for each corner that has no attribute of its own.
        int radiusAll = array.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner, 0);
        int radiusTopLeft = array.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner_top_left, radiusAll);
        int radiusTopRight = array.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner_top_right, radiusAll);
        int radiusBottomLeft = array.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner_bottom_left, radiusAll);
        int radiusBottomRight = array.getDimensionPixelSize(R.styleable.RCRelativeLayout_round_corner_bottom_right, radiusAll);
        cornerRadii[0] = cornerRadii[1] = radiusTopLeft;
        cornerRadii[2] = cornerRadii[3] = radiusTopRight;
        cornerRadii[4] = cornerRadii[5] = radiusBottomRight;
        cornerRadii[6] = cornerRadii[7] = radiusBottomLeft;

        clipPath = new Path();

        clipRegion = new Region();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The hardware layer gives the view its own buffer, so the DST_IN pass in dispatchDraw
        // applies to the view's own pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The stroke is centred on the path edge and the DST_IN pass removes its outer half,
            // so doubling it leaves strokeWidth inside: 4px set gives 8px drawn, 4px kept.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }
        //set xfermode
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        if (mask != null) {
            canvas.drawBitmap(mask, 0, 0, paint);
        } else {
            canvas.drawPath(clipPath, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Outside the shape, for example in the corner of a circle, the event is neither handled
        // nor passed to children.
        if (!clipRegion.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF rect = new RectF();
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = w - getPaddingRight();
        rect.bottom = h - getPaddingBottom();

        clipPath.reset();
        // Only circle mode on API 27 and newer sets a new mask below.
        mask = null;

        if (roundAsCircle) {
            // Half the shorter side of the padded area: 200 by 100 content gives a radius of 50.
            float radius = rect.width() >= rect.height() ? rect.height() : rect.width();
            radius = radius / 2;

            // The centre is taken from the full size, not the padded area, using integer division:
            // a w of 101 gives 50.
            PointF center = new PointF(w / 2, h / 2);
            // The path carries the circle on every API level: the stroke and the touch region
            // follow it.
            clipPath.addCircle(center.x, center.y, radius, Path.Direction.CW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // On API 27 and newer the content is masked with a bitmap of the circle, the size
                // of the view, instead of the path.
                mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(mask);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setColor(Color.RED);
                p.setStyle(Paint.Style.FILL);
                c.drawCircle(center.x, center.y, radius, p);

            } else {
                clipPath.moveTo(-offset, -offset);
                clipPath.moveTo(w + offset, h + offset);
            }

        } else {
            clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        }

        // The region bounds the path to the padded area, and dispatchTouchEvent tests against it.
        Region clip = new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        clipRegion.setPath(clipPath, clip);
    }

    public void setCornersRadii(float radius) {
        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = radius;
        }
    }


    public void setRound(boolean enable) {
        roundAsCircle = enable;
    }
}
