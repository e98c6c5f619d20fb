/*
 * Custom View that draws one string centred in its measured bounds with its own Paint. Each setter
 * stores its value and calls invalidate, so the next onDraw picks it up. textSize is in dp and is
 * converted to pixels on every draw.
 */
package com.selvator.period.ui.calendar.info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selvator.period.utils.AppUtils;

public final class CanvasTextView extends View {
    private int color;
    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();
    private String text = "";
    /**
     * Read as dp, with a default of 16.
     */
    private int textSize = 16;

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
        this.invalidate();
    }

    public final int getTextSize() {
        return this.textSize;
    }

    public final void setTextSize(int size) {
        this.textSize = size;
        this.invalidate();
    }

    public CanvasTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(this.color);
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(AppUtils.INSTANCE.dpToPx((float) this.textSize, this.getResources()));
        // Measures the actual glyph bounds, so centring uses the size of the drawn text rather
        // than the font's line metrics.
        this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        float x = (float) this.getMeasuredWidth() / 2.0F - (float) this.textBounds.width() / 2.0F;
        // drawText takes y as the baseline, so adding half the glyph height to the vertical
        // midline puts the glyphs roughly centred.
        float y = (float) this.getMeasuredHeight() / 2.0F + (float) this.textBounds.height() / 2.0F;
        canvas.drawText(this.text, x, y, this.paint);
    }
}
