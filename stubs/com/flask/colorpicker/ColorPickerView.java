// Stand-in for the colour picker library com.flask.colorpicker (not served by any registry),
// written here from its callers: a grid of swatches, density hues across (the last column greys)
// and four shades down; a touch picks the swatch under the finger, which is framed.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * No code in this view reads WHEEL_TYPE, whereas the library draws its colour wheel as a
     * flower or as circles according to it.
     */
    public enum WHEEL_TYPE {FLOWER, CIRCLE}

    private static final int ROWS = 4;
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;
    private final Paint paint = new Paint();

    public ColorPickerView(Context context) {
        super(context);
        paint.setStrokeWidth(4);
    }

    /**
     * Here density sets the number of swatch columns; in the library it sets how many rings of
     * colour circles the wheel is drawn with.
     */
    public void setDensity(int density) {
        this.density = density;
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private int colorAt(int col, int row) {
        if (col == density - 1) {
            int v = 255 * (ROWS - 1 - row) / (ROWS - 1);
            return Color.rgb(v, v, v);
        }
        float[] hsv = {360f * col / (density - 1), row == 0 ? 0.4f : 1f, row < 2 ? 1f : 1f - 0.3f * (row - 1)};
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * ROWS / density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / density;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < density; col++) {
                int color = colorAt(col, row);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawRect(col * cell, row * cell, (col + 1) * cell, (row + 1) * cell, paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(row < 2 ? Color.BLACK : Color.WHITE);
                    canvas.drawRect(col * cell + 2, row * cell + 2, (col + 1) * cell - 2, (row + 1) * cell - 2, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = (float) getWidth() / density;
        int col = Math.max(0, Math.min(density - 1, (int) (event.getX() / cell)));
        int row = Math.max(0, Math.min(ROWS - 1, (int) (event.getY() / cell)));
        selectedColor = colorAt(col, row);
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        invalidate();
        return true;
    }
}
