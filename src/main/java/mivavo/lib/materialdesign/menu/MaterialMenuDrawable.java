/*
 * Draws on a 24-unit grid scaled to the smaller side of its bounds, so the icon stays square and
 * centred in any bounds. Pressed state comes from the view's drawable state through onStateChange,
 * and each setter redraws through invalidateSelf. setAlpha and setColorFilter reach only the
 * lines, never the touch circle.
 */
package mivavo.lib.materialdesign.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The menu icon: three bars, or an arrow pointing back while the menu is open, drawn in one colour
 * and stroke width. While pressed it draws a faint circle behind, unless told never to.
 */
public class MaterialMenuDrawable extends Drawable {

    /** The width of the lines, in dp. */
    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    public enum IconState {
        BURGER, ARROW
    }

    private static final int SIZE_DP = 24;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean neverDrawTouch;
    private boolean pressed;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        // Intrinsic size in pixels: at density 2, 24 dp gives 48 px.
        size = (int) (SIZE_DP * density);
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        // The stroke's dp become pixels: REGULAR at density 2 is 6 px wide.
        linePaint.setStrokeWidth(stroke.strokeWidth * density);
        touchPaint.setColor(color);
        // The alpha must follow setColor, which replaces the alpha with the colour's own; 60 of
        // 255 is roughly a quarter opacity.
        touchPaint.setAlpha(60);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setNeverDrawTouch(boolean neverDrawTouch) {
        this.neverDrawTouch = neverDrawTouch;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For bounds of 48 by 40 px, unit is 40 / 24, about 1.67 px.
        float unit = Math.min(bounds.width(), bounds.height()) / (float) SIZE_DP;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        if (pressed && !neverDrawTouch) {
            // A radius of 12 units spans the grid's full 24-unit width.
            canvas.drawCircle(cx, cy, 12 * unit, touchPaint);
        }
        // Lines run 16 units, centred, leaving 4 units of margin on each side.
        float left = cx - 8 * unit;
        float right = cx + 8 * unit;
        if (iconState == IconState.BURGER) {
            for (int i = -1; i <= 1; i++) {
                // i from -1 to 1 places the bars at cy - 5 units, cy and cy + 5 units.
                float y = cy + i * 5 * unit;
                canvas.drawLine(left, y, right, y, linePaint);
            }
        } else {
            canvas.drawLine(left, cy, right, cy, linePaint);
            // The two arrowhead strokes leave the left end at 45 degrees, each 7 units across and
            // 7 up or down.
            canvas.drawLine(left, cy, left + 7 * unit, cy - 7 * unit, linePaint);
            canvas.drawLine(left, cy, left + 7 * unit, cy + 7 * unit, linePaint);
        }
    }

    @Override
    public boolean isStateful() {
        // Without true here the framework never calls onStateChange, so pressed would never
        // change.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowPressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                nowPressed = true;
            }
        }
        // Returning false when pressed is unchanged skips a needless redraw.
        if (nowPressed == pressed) {
            return false;
        }
        pressed = nowPressed;
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased lines and the faint circle leave partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
