/*
 * Editable text field that paints ruled lines like notepaper: onDraw lets the base class draw the
 * text first, then draws the horizontal rules with a paint built once in the constructor.
 */
package com.selvator.period.ui.calendar.notes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.selvator.period.R;

public final class LineEditText extends AppCompatEditText {
    /**
     * Reused on every draw to receive the bounds of the first line, so onDraw allocates no
     * rectangle.
     */
    private final Rect tempRect;
    private final Paint linePaint;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        tempRect = new Rect();
        linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.linePaint.setColor(ContextCompat.getColor(context, R.color.primary_light));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw enough lines to fill the view, or one per text line if there are more
        int lines = getHeight() / getLineHeight();
        if (getLineCount() > lines) {
            lines = getLineCount();
        }
        int line = getLineBounds(0, this.tempRect);
        int count = 0;
        while (count < lines) {
            int baseline = line + 1;
            canvas.drawLine((float) this.tempRect.left, (float) baseline, (float) this.tempRect.right, (float) baseline, this.linePaint);
            line += getLineHeight();
            count = count + 1;
        }
    }
}
