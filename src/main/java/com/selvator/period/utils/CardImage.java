/*
 * An ImageView that keeps the width measured by ImageView and replaces the height with a fixed
 * fraction of that width.
 */
package com.selvator.period.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public final class CardImage extends ImageView {

    private static final float aspectRatio = 0.5625F;

    public CardImage(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Height is width times 0.5625, truncated to an int: a width of 320 gives 180, and a width
        // of 0 gives 0.
        setMeasuredDimension(measuredWidth, (int) (measuredWidth * aspectRatio));
    }

}
