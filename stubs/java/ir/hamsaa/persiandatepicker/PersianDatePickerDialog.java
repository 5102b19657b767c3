/*
 * Stand-in for the Persian date picker dialog (ir.hamsaa.persiandatepicker), which no reachable
 * registry serves: year, month and day pickers over the Persian calendar in a plain dialog. The
 * positive button reports the picked day, the negative button and cancelling report a dismissal,
 * and the today button moves the pickers to today.
 */
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

public class PersianDatePickerDialog {

    private final Context context;
    private String positiveText = "OK", negativeText = "Cancel", todayText = "Today";
    private boolean todayVisible, bottomSheet;
    private int minYear = 1300, initYear, initMonth, initDay, actionTextColor, titleType;
    private Typeface typeface;
    private PersianPickerListener listener;
    private NumberPicker yearPicker, monthPicker, dayPicker;
    private TextView title;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        todayText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initYear = year;
        initMonth = month;
        initDay = day;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** 1 titles the picked day by its date, 2 by its weekday and date. */
    public PersianDatePickerDialog setTitleType(int titleType) {
        this.titleType = titleType;
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean bottomSheet) {
        this.bottomSheet = bottomSheet;
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PersianPickerDate today = PersianPickerDate.today();
        PersianPickerDate start = PersianPickerDate.isReal(initYear, initMonth, initDay)
                ? new PersianPickerDate(initYear, initMonth, initDay) : today;
        yearPicker = picker(Math.min(minYear, start.getPersianYear()), Math.max(today.getPersianYear() + 10, start.getPersianYear()));
        monthPicker = picker(1, 12);
        dayPicker = picker(1, 31);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(typeface);
        title.setTextSize(18);
        moveTo(start);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(dayPicker);
        pickers.addView(monthPicker);
        pickers.addView(yearPicker);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, 32, 0, 0);
        content.addView(title);
        content.addView(pickers);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(positiveText, (dialog, which) -> listener.onDateSelected(picked()))
                .setNegativeButton(negativeText, (dialog, which) -> listener.onDismissed())
                .setOnCancelListener(dialog -> listener.onDismissed());
        if (todayVisible) {
            builder.setNeutralButton(todayText, null);
        }
        AlertDialog dialog = builder.create();
        // The library shows the picker in a bottom sheet here. This stub only moves the same alert
        // dialog to the bottom of the window.
        if (bottomSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(actionTextColor);
                button.setTypeface(typeface);
            }
        }
        if (todayVisible) {
            // Replaces the button's own handler, so that the dialog stays open on today.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> moveTo(PersianPickerDate.today()));
        }
    }

    private NumberPicker picker(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener((view, oldValue, newValue) -> update());
        return picker;
    }

    private void moveTo(PersianPickerDate date) {
        yearPicker.setValue(date.getPersianYear());
        monthPicker.setValue(date.getPersianMonth());
        update();
        dayPicker.setValue(date.getPersianDay());
        update();
    }

    /** Keeps the day within the picked month and titles the picked day. */
    private void update() {
        dayPicker.setMaxValue(PersianPickerDate.monthLength(yearPicker.getValue(), monthPicker.getValue()));
        PersianPickerDate date = picked();
        String text = date.getPersianYear() + "/" + date.getPersianMonth() + "/" + date.getPersianDay();
        title.setText(titleType == 2 ? date.getPersianDayOfWeekName() + " " + text : text);
    }

    private PersianPickerDate picked() {
        return new PersianPickerDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }
}
