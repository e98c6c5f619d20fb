/*
 * Month calendar grid that lays out rowsCount rows of seven day cells, starting at the
 * first-day-of-week on or before the 1st of selectedMonth. onMeasure picks five or six rows and
 * derives the height from the width. onDraw caches the canvas and cell sizes in fields that the
 * draw helpers read, and each in-month cell gets a pluggable background, its day number and, for
 * selectedDay, a circle. A touch listener records the day under the finger on down, move and up,
 * and the click and long-click listeners compare those days before calling the date callbacks.
 * Setters only store values, and none of them triggers a new measure or draw.
 */
package com.selvator.period.ui.calendar.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selvator.period.R;
import com.selvator.period.utils.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class CalendarGridView extends View {
    private static final DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("d");
    private static int columnCount = 7;
    /**
     * Cell height is this fraction of cell width, in both onMeasure and onDraw.
     */
    private static double heightRatio = 0.93;
    /**
     * Set at the start of each onDraw so the draw helpers can reach it; it only has meaning during
     * that pass.
     */
    private Canvas canvas;
    private int viewWidth;
    private int cellWidth;
    private int cellHeight;
    /**
     * These three are written by handleTouch and read by notifyDateClick and notifyDateLongClick;
     * they are never cleared, so each keeps the day from the last event of its kind.
     */
    private LocalDate pressedDay;
    private LocalDate releasedDay;
    private LocalDate movedDay;
    /**
     * Uses 1 for Sunday through 7 for Saturday, and getZeroCellDate converts it to Joda's
     * numbering.
     */
    private int firstDayOfWeek;
    private LocalDate today = new LocalDate();
    private Paint paint = new Paint();
    private int rowsCount = 5;
    private float textSize = 10.0F;
    private final int textColor;
    private final int todayColor;
    private final int otherMonthColor;
    /**
     * Drawing and click filtering compare only its month of year, so the year takes no part in
     * those checks; getZeroCellDate uses the full date.
     */
    private LocalDate selectedMonth;
    private Function1<? super LocalDate, Unit> onDateClick;
    private Function1<? super LocalDate, Unit> onDateLongClick;
    private Function2<? super LocalDate, ? super Canvas, Unit> drawCellBackground;
    private LocalDate selectedDay;

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = ContextCompat.getColor(context, R.color.primary_text);
        todayColor = ContextCompat.getColor(context, R.color.primary);
        otherMonthColor = ContextCompat.getColor(context, R.color.white);
        this.selectedMonth = new LocalDate().withDayOfMonth(1);
        onDateClick = DefaultDateClick.INSTANCE;
        onDateLongClick = DefaultDateLongClick.INSTANCE;
        drawCellBackground = DefaultCellBackground.INSTANCE;
        // Android calls this listener before the view's own touch handling, which performs click
        // and long click, so the pressed, moved and released days are already recorded when those
        // fire.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return handleTouch(event);
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDateClick();
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return notifyDateLongClick();
            }
        });
        // Preselects today when the shown month is today's month; otherwise selectedDay stays null
        // and no circle is drawn.
        if (selectedMonth.getMonthOfYear() == today.getMonthOfYear()) {
            selectedDay = today;
        }
    }

    public final LocalDate getSelectedMonth() {
        return this.selectedMonth;
    }

    public final void setSelectedMonth(LocalDate value) {
        this.selectedMonth = value;
    }

    public final LocalDate getSelectedDay() {
        return this.selectedDay;
    }

    public final void setSelectedDay(LocalDate value) {
        this.selectedDay = value;
    }

    public final int getFirstDayOfWeek() {
        return this.firstDayOfWeek;
    }

    public final void setFirstDayOfWeek(int value) {
        this.firstDayOfWeek = value;
    }

    public final Function1<LocalDate, Unit> getOnDateClick() {
        return (Function1<LocalDate, Unit>) this.onDateClick;
    }

    public final void setOnDateClick(Function1<? super LocalDate, Unit> value) {
        this.onDateClick = value;
    }

    public final Function1<LocalDate, Unit> getOnDateLongClick() {
        return (Function1<LocalDate, Unit>) this.onDateLongClick;
    }

    public final void setOnDateLongClick(Function1<? super LocalDate, Unit> value) {
        this.onDateLongClick = value;
    }

    public final Function2<LocalDate, Canvas, Unit> getDrawCellBackground() {
        return (Function2<LocalDate, Canvas, Unit>) this.drawCellBackground;
    }

    public final void setDrawCellBackground(Function2<? super LocalDate, ? super Canvas, Unit> value) {
        this.drawCellBackground = value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.rowsCount = getRowsCount();
        int columnWidth = getMeasuredWidth() / columnCount;
        // Example: width 720 and 5 rows give column width 102 and 510 × 0.93 = 474.3, cut to 474;
        // taking off 474 % 5 = 4 leaves 470, which equals onDraw's cell height of 94 times 5.
        int height = (int) ((double) (columnWidth * rowsCount) * heightRatio);
        // Round down to a whole number of rows
        height -= height % rowsCount;
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These fields must be filled before the loop, because drawCell and its helpers read them
        // instead of taking parameters.
        this.canvas = canvas;
        this.viewWidth = getMeasuredWidth();
        this.cellWidth = viewWidth / columnCount;
        this.cellHeight = (int) (cellWidth * heightRatio);
        this.textSize = fitTextSize();
        for (int row = 0; row < rowsCount; row++) {
            for (int column = 0; column <= 6; column++) {
                drawCell(row, column);
            }
        }
    }

    /**
     * Cells outside selectedMonth get no background and no number, but the selection circle is
     * still drawn if selectedDay falls there.
     */
    private final void drawCell(int row, int column) {
        LocalDate date = getCellDate(row, column);
        if (date.getMonthOfYear() == selectedMonth.getMonthOfYear()) {
            drawBackground(date, row, column);
            drawDayText(date, row, column);
        }
        if (date.equals(selectedDay)) {
            drawSelectionCircle(row, column);
        }
    }

    private final void drawDayText(LocalDate date, int row, int column) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(this.textSize);
        this.paint.setColor(getDayTextColor(date));
        String text = dayFormatter.print(date);
        Rect bounds = new Rect();
        this.paint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = this.paint.measureText(text);
        // Centres the text horizontally by its measured width and vertically by putting the
        // baseline half the glyph bounds height below the cell middle. Example: cellWidth 100,
        // textWidth 20 and column 2 give x = 200 + 50 − 10 = 240.
        float x = column * cellWidth + cellWidth / 2.0F - textWidth / 2.0F;
        float y = row * cellHeight + cellHeight / 2.0F + bounds.height() / 2.0F;
        this.canvas.drawText(text, x, y, this.paint);
    }

    private final void drawBackground(LocalDate date, int row, int column) {
        // A new cell-sized bitmap for each cell on each draw lets the callback draw in cell-local
        // coordinates from (0,0); the bitmap is then copied to the cell's offset.
        Bitmap bitmap = Bitmap.createBitmap(this.cellWidth, this.cellHeight, Bitmap.Config.ARGB_8888);
        this.drawCellBackground.invoke(date, new Canvas(bitmap));
        float x = (float) (column * this.cellWidth);
        float top = (float) (row * this.cellHeight);
        this.canvas.drawBitmap(bitmap, x, top, this.paint);
    }

    private final void drawSelectionCircle(int row, int column) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) dpToPx(2));
        paint.setColor(this.todayColor);
        paint.setAntiAlias(true);
        float centerX = column * cellWidth + cellWidth / 2.0F;
        float centerY = row * cellHeight + cellHeight / 2.0F;
        this.canvas.drawCircle(centerX, centerY, this.cellWidth * 0.3F, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private final int getDayTextColor(LocalDate date) {
        int color;
        // Today's colour takes precedence over the in-month check.
        if (date.equals(today)) {
            color = this.todayColor;
        } else {
            color = date.getMonthOfYear() == selectedMonth.getMonthOfYear() ? textColor : otherMonthColor;
        }
        return color;
    }

    private final LocalDate getCellDate(int row, int column) {
        // The row picks the week and the column the day within it, both counted from the zero
        // cell.
        return getZeroCellDate().plusWeeks(row).plusDays(column);
    }

    private final LocalDate getZeroCellDate() {
        // Convert a Sunday = 1 day number to Joda's ISO day of week (Sunday = 7)
        int dayOfWeek = firstDayOfWeek == 1 ? 7 : firstDayOfWeek - 1;
        LocalDate firstOfMonth = selectedMonth.withDayOfMonth(1);
        // withDayOfWeek moves within the ISO Monday-to-Sunday week, so it can land after the 1st,
        // and stepping back a week keeps the zero cell on or before it. Example: with Sunday first
        // and a month starting on a Wednesday, it gives the following Sunday, then one week
        // earlier.
        LocalDate zeroCellDate = firstOfMonth.withDayOfWeek(dayOfWeek);
        if (zeroCellDate.isAfter(firstOfMonth)) {
            zeroCellDate = zeroCellDate.minusWeeks(1);
        }
        return zeroCellDate;
    }

    private final float fitTextSize() {
        int maxWidth = this.cellWidth / 3;
        int maxHeight = this.cellHeight / 3;
        Paint paint = new Paint();
        Resources resources = getResources();
        float size = AppUtils.INSTANCE.dpToPx(1.0F, resources);
        Rect bounds;
        // Grow the text until "22" no longer fits in a third of the cell
        do {
            size += 1.0F;
            paint.setTextSize(size);
            bounds = new Rect();
            paint.getTextBounds("22", 0, 2, bounds);
        } while (bounds.height() < maxHeight && bounds.width() < maxWidth);
        // The last size tried did not fit, so one less is returned; if the first try already
        // fails, the result is the 1dp starting size. Example: a 102 × 94 cell allows "22" bounds
        // under 34 wide and 31 high.
        return size - 1;
    }

    private final void notifyDateClick() {
        LocalDate pressedDay = this.pressedDay;
        // A click counts only when the press and release fell in the same cell and that cell is in
        // the shown month, so taps on leading or trailing days from other months are ignored.
        if (pressedDay != null && pressedDay.equals(this.releasedDay) && pressedDay.getMonthOfYear() == selectedMonth.getMonthOfYear()) {
            this.onDateClick.invoke(pressedDay);
        }
    }

    private final boolean notifyDateLongClick() {
        LocalDate pressedDay = this.pressedDay;
        // Returns false unless the last recorded move was in the pressed cell and that day is in
        // the shown month; returning false leaves the long press unconsumed, so the normal click
        // can still follow on release.
        if (pressedDay == null || !pressedDay.equals(this.movedDay) || pressedDay.getMonthOfYear() != selectedMonth.getMonthOfYear()) {
            return false;
        }
        this.onDateLongClick.invoke(pressedDay);
        return true;
    }

    private final boolean handleTouch(MotionEvent event) {
        // Dividing the touch point by the cell size gives the column and row. Example: x 250 and y
        // 190 with 100 × 94 cells give column 2 and row 2.
        int x = (int) (event.getX() / ((float) this.cellWidth));
        LocalDate day = getCellDate((int) (event.getY() / ((float) this.cellHeight)), x);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.pressedDay = day;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            this.releasedDay = day;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            this.movedDay = day;
        }
        // Returns false so the event still reaches the view's own handling, which drives the click
        // and long-click listeners.
        return false;
    }

    private final int dpToPx(int dp) {
        return (int) AppUtils.INSTANCE.dpToPx(dp, getResources());
    }

    private final int getRowsCount() {
        LocalDate zeroCellDate = getZeroCellDate();
        LocalDate endOfMonth = selectedMonth.dayOfMonth().withMaximumValue();
        Days days = Days.daysBetween(zeroCellDate, endOfMonth);
        // More than 34 days from the zero cell to the month's last day puts that day past the 35th
        // cell, which needs a sixth row. Example: a 31-day month whose zero cell is 6 days before
        // the 1st gives 36, so 6 rows.
        return days.getDays() > 34 ? 6 : 5;
    }
}
