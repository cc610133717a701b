/*
 * Builds RCRelativeLayout from attribute sets as inflation would and lays it out at a given width
 * by 100 px. It checks that ACTION_DOWN events are accepted only inside the rounded shape and that
 * drawing follows the shape. The pixel-reading test runs in native graphics mode.
 */
package com.netease.bugo.sdk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.bugo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The rounded layout as a layout file sets it up: its shape, stroke and touch region. */
@RunWith(RobolectricTestRunner.class)
public class RCRelativeLayoutTest {

    private RCRelativeLayout inflate(AttributeSet attrs) {
        return inflate(attrs, 100);
    }

    private RCRelativeLayout inflate(AttributeSet attrs, int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RCRelativeLayout layout = new RCRelativeLayout(activity, attrs);
        // Clickable makes the view consume a down event, so dispatchTouchEvent returns true
        // exactly when the layout lets the touch through.
        layout.setClickable(true);
        // Raw ints here carry no MeasureSpec mode bits and so are UNSPECIFIED; layout() sets the
        // real bounds.
        layout.measure(width, 100);
        layout.layout(0, 0, width, 100);
        return layout;
    }

    private static boolean touch(RCRelativeLayout layout, float x, float y) {
        return layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void roundedCornersWithStrokeRefuseTouchesOutside() {
        RCRelativeLayout layout = inflate(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.round_corner, "30px")
                .addAttribute(R.attr.stroke_width, "4px")
                .addAttribute(R.attr.stroke_color, "#ff0000ff")
                .build());
        // With a 30 px radius, (2,2) falls in the cut-off corner, while (2,50) lies on the
        // straight left edge.
        assertFalse(touch(layout, 2, 2));
        assertTrue(touch(layout, 50, 50));
        assertTrue(touch(layout, 2, 50));

        // The stroke is drawn along the shape, then the shape masks the content.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        layout.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(2, drawn.getPathPaintHistoryCount());
        Paint stroke = drawn.getDrawnPathPaint(0);
        assertEquals(Color.BLUE, stroke.getColor());
        assertEquals(Paint.Style.STROKE, stroke.getStyle());
        // The 4px stroke_width attribute comes out as an 8 px paint width.
        assertEquals(8f, stroke.getStrokeWidth(), 0f);
    }

    @Test
    public void circleRefusesTouchesOutsideIt() {
        RCRelativeLayout layout = inflate(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.round_as_circle, "true")
                .build());
        // In the 100 by 100 view the circle is centred on (50,50): (10,10) is about 56.6 away and
        // is refused, while (3,50) is 47 away and is accepted.
        assertFalse(touch(layout, 10, 10));
        assertTrue(touch(layout, 50, 50));
        assertTrue(touch(layout, 3, 50));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleMasksAWideViewAroundItsMiddle() {
        // At 200 px wide the circle centres on (100,50): x 140, 40 away, stays red, while x 10 and
        // x 190, 90 away, are masked to transparent 0.
        RCRelativeLayout layout = inflate(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.round_as_circle, "true")
                .build(), 200);
        layout.setBackgroundColor(Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(100, 50));
        assertEquals(Color.RED, bitmap.getPixel(140, 50));
        assertEquals(0, bitmap.getPixel(10, 50));
        assertEquals(0, bitmap.getPixel(190, 50));
    }
}
