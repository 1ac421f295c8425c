// A stand-in for com.theartofdev.edmodo.cropper (Android Image Cropper), written here: a view that
// shows a bitmap with a frame the user drags (corners, edges, or the inside to move it).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library's view, a layout holding an image view and a crop overlay with zoom, rotation
 * and guidelines, this one only fits the whole bitmap and draws the frame; an AttributeSet is
 * passed to View and none of its values are read.
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    private final RectF frame = new RectF();
    private boolean fixed;
    private float scale = 1, offX, offY;
    private boolean dragL, dragT, dragR, dragB, moving;
    private float lastX, lastY;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(Color.WHITE);
        line.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        shade.setColor(0x88000000);
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetFrame();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        fixed = fixedAspectRatio;
        resetFrame();
        invalidate();
    }

    /** The frame in the bitmap's pixels. */
    public Rect getCropRect() {
        Rect r = new Rect();
        frame.round(r);
        return r;
    }

    private void resetFrame() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        frame.set(0, 0, w, h);
        if (fixed) {
            float s = Math.min(w, h);
            frame.set((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
        }
    }

    private void layoutImage() {
        // fitted, centred, inside the padding
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
        offX = getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2;
        offY = getPaddingTop() + (h - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        layoutImage();
        RectF img = new RectF(offX, offY, offX + bitmap.getWidth() * scale, offY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, img, null);
        RectF f = new RectF(offX + frame.left * scale, offY + frame.top * scale,
                offX + frame.right * scale, offY + frame.bottom * scale);
        canvas.drawRect(img.left, img.top, img.right, f.top, shade);
        canvas.drawRect(img.left, f.bottom, img.right, img.bottom, shade);
        canvas.drawRect(img.left, f.top, f.left, f.bottom, shade);
        canvas.drawRect(f.right, f.top, img.right, f.bottom, shade);
        canvas.drawRect(f, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) return false;
        layoutImage();
        float x = (e.getX() - offX) / scale, y = (e.getY() - offY) / scale;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // an edge is grabbed within 24dp of it, but a third of the frame stays for moving it
                float slop = Math.min(24 * getResources().getDisplayMetrics().density / scale,
                        Math.min(frame.width(), frame.height()) / 3);
                boolean inY = y > frame.top - slop && y < frame.bottom + slop;
                boolean inX = x > frame.left - slop && x < frame.right + slop;
                dragL = inY && Math.abs(x - frame.left) < slop;
                dragR = inY && !dragL && Math.abs(x - frame.right) < slop;
                dragT = inX && Math.abs(y - frame.top) < slop;
                dragB = inX && !dragT && Math.abs(y - frame.bottom) < slop;
                moving = !(dragL || dragR || dragT || dragB) && frame.contains(x, y);
                lastX = x;
                lastY = y;
                return dragL || dragR || dragT || dragB || moving;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void drag(float dx, float dy) {
        // The smallest frame side is 32 bitmap pixels, or the image's smaller side if that is
        // less, so on screen it shrinks with the fitted scale rather than keeping a density-based
        // size as the library does.
        float w = bitmap.getWidth(), h = bitmap.getHeight(), min = Math.min(Math.min(w, h), 32);
        if (moving) {
            dx = Math.max(-frame.left, Math.min(w - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(h - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        if (dragL) frame.left = Math.max(0, Math.min(frame.right - min, frame.left + dx));
        if (dragR) frame.right = Math.min(w, Math.max(frame.left + min, frame.right + dx));
        if (dragT) frame.top = Math.max(0, Math.min(frame.bottom - min, frame.top + dy));
        if (dragB) frame.bottom = Math.min(h, Math.max(frame.top + min, frame.bottom + dy));
        if (fixed) {
            // Keeps the frame square, anchored at the side (or corner) opposite the one dragged.
            boolean horiz = dragL || dragR, vert = dragT || dragB;
            float s = horiz && vert ? Math.min(frame.width(), frame.height())
                    : horiz ? frame.width() : frame.height();
            float cx = frame.centerX(), cy = frame.centerY();
            float roomX = dragL ? frame.right : dragR ? w - frame.left : 2 * Math.min(cx, w - cx);
            float roomY = dragT ? frame.bottom : dragB ? h - frame.top : 2 * Math.min(cy, h - cy);
            s = Math.min(s, Math.min(roomX, roomY));
            if (dragL) frame.left = frame.right - s;
            else if (dragR) frame.right = frame.left + s;
            else { frame.left = cx - s / 2; frame.right = cx + s / 2; }
            if (dragT) frame.top = frame.bottom - s;
            else if (dragB) frame.bottom = frame.top + s;
            else { frame.top = cy - s / 2; frame.bottom = cy + s / 2; }
        }
    }
}
