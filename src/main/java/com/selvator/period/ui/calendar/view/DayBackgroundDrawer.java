/*
 * Paints the background of one calendar cell from the day's entry in CalendarState: translucent
 * bands for the period, fertile and ovulation segments, a dashed outline for the projected
 * segment, and a dot when the day has info or a note. draw takes a date and a cell-sized canvas,
 * the shape of the grid view's cell background callback. The layers go down in that order, so
 * later ones paint over earlier ones. Each segment value decides whether a band starts, continues,
 * ends or stands alone in the cell.
 */
package com.selvator.period.ui.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.selvator.period.R;
import com.selvator.period.ui.calendar.CalendarState;
import com.selvator.period.utils.AppUtils;

import org.joda.time.LocalDate;

public final class DayBackgroundDrawer {
    /**
     * Bands are inset from the top and bottom by this share of the cell height, and the rounded
     * ends from the sides by this share of the width. Example: a 100 × 94 cell gives top 17.86,
     * bottom 76.14, left 19 and right 81.
     */
    private static float paddingRatio = 0.19F;
    private final int primaryColor;
    private final int periodColor;
    private final int ovulationColor;
    private final Context context;
    private final CalendarState calendarState;

    public DayBackgroundDrawer(Context context, CalendarState calendarState) {
        this.context = context;
        this.calendarState = calendarState;
        this.primaryColor = ContextCompat.getColor(this.context, R.color.primary);
        this.periodColor = ContextCompat.getColor(this.context, R.color.calendar_period_color);
        this.ovulationColor = ContextCompat.getColor(this.context, R.color.calendar_ovulation);
    }

    public final void draw(LocalDate date, Canvas canvas) {
        // Days with no model in the map are left blank.
        CalendarState.DateModel dateModel = this.calendarState.getDateModels().get(date);
        if (dateModel != null) {
            // Alphas are out of 255: 20 for period, 35 for fertile and 70 for ovulation, so the
            // ovulation layer reads darkest over the fertile band.
            Paint periodPaint = createPaint(this.periodColor, 20);
            drawSegmentFill(canvas, dateModel.getPeriodSegment(), periodPaint);
            Paint fertilePaint = createPaint(this.ovulationColor, 35);
            drawSegmentFill(canvas, dateModel.getFertileSegment(), fertilePaint);
            Paint ovulationPaint = createPaint(this.ovulationColor, 70);
            drawSegmentFill(canvas, dateModel.getOvulationSegment(), ovulationPaint);
            Paint dashedPaint = createDashedPaint();
            drawSegmentStroke(canvas, dateModel.getProjectedSegment(), dashedPaint);
            if (dateModel.isInfoMarked() || dateModel.isNoteMarked()) {
                // Small dot in the bottom right corner of the cell
                Paint dotPaint = new Paint();
                // The dot centre sits 12dp from the right edge and 18dp from the bottom, with a
                // 3dp radius.
                int dotX = canvas.getWidth() - dpToPx(12);
                int dotY = canvas.getHeight() - dpToPx(18);
                dotPaint.setColor(this.primaryColor);
                dotPaint.setAntiAlias(true);
                canvas.drawCircle((float) dotX, (float) dotY, (float) dpToPx(3), dotPaint);
            }
        }
    }

    private final Paint createDashedPaint() {
        Paint paint = createPaint(this.periodColor, 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        // Ten pixels on and ten off, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[] {10.0f, 10.0f}, 0.0f));
        return paint;
    }

    private final Paint createPaint(int color, int alpha) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint;
    }

    private final void drawSegmentFill(Canvas canvas, CalendarState.Segment segment, Paint paint) {
        float top = canvas.getHeight() * paddingRatio;
        float bottom = canvas.getHeight() * (1 - paddingRatio);
        float left = canvas.getWidth() * paddingRatio;
        float right = canvas.getWidth() * (1 - paddingRatio);
        float center = canvas.getWidth() / 2.0F;
        // START draws a rectangle from the centre to the right edge plus the left half of the
        // oval, so the band joins the next cell; END mirrors that, MIDDLE spans the full width and
        // BOTH is a whole oval. Any other segment value draws nothing.
        switch (segment) {
            case SEGMENT_START:
                canvas.drawRect(center, top, (float) canvas.getWidth(), bottom, paint);
                // Arc angles run clockwise from the right, so starting at 90 and sweeping 180
                // covers bottom, left and top; with useCenter true this fills the left half of the
                // oval.
                canvas.drawArc(new RectF(left, top, right, bottom), 90.0f, 180.0f, true, paint);
                return;
            case SEGMENT_MIDDLE:
                canvas.drawRect(0.0f, top, (float) canvas.getWidth(), bottom, paint);
                return;
            case SEGMENT_END:
                canvas.drawRect(0.0f, top, center, bottom, paint);
                canvas.drawArc(new RectF(left, top, right, bottom), 270.0f, 180.0f, true, paint);
                return;
            case SEGMENT_BOTH:
                canvas.drawArc(new RectF(left, top, right, bottom), 0.0f, 360.0f, true, paint);
                return;
            default:
                return;
        }
    }

    /**
     * Outline counterpart of drawSegmentFill with the same geometry: edges are drawn as top and
     * bottom lines and open arcs, and the ends at the cell border stay open so the dashes run on
     * into the neighbouring cell.
     */
    private final void drawSegmentStroke(Canvas canvas, CalendarState.Segment segment, Paint paint) {
        float top = canvas.getHeight() * paddingRatio;
        float bottom = canvas.getHeight() * (1 - paddingRatio);
        float left = canvas.getWidth() * paddingRatio;
        float right = canvas.getWidth() * (1 - paddingRatio);
        float center = canvas.getWidth() / 2.0F;
        switch (segment) {
            case SEGMENT_START:
                canvas.drawLine(center, top, (float) canvas.getWidth(), top, paint);
                canvas.drawLine(center, bottom, (float) canvas.getWidth(), bottom, paint);
                canvas.drawArc(new RectF(left, top, right, bottom), 90.0f, 180.0f, false, paint);
                return;
            case SEGMENT_MIDDLE:
                canvas.drawLine(0.0f, top, (float) canvas.getWidth(), top, paint);
                canvas.drawLine(0.0f, bottom, (float) canvas.getWidth(), bottom, paint);
                return;
            case SEGMENT_END:
                canvas.drawLine(0.0f, top, center, top, paint);
                canvas.drawLine(0.0f, bottom, center, bottom, paint);
                canvas.drawArc(new RectF(left, top, right, bottom), 270.0f, 180.0f, false, paint);
                return;
            case SEGMENT_BOTH:
                canvas.drawArc(new RectF(left, top, right, bottom), 0.0f, 360.0f, false, paint);
                return;
            default:
                return;
        }
    }

    private final int dpToPx(int dp) {
        return (int) AppUtils.INSTANCE.dpToPx(dp, this.context.getResources());
    }
}
