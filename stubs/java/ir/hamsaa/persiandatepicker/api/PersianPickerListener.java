/*
 * Stand-in for the Persian date picker's listener (ir.hamsaa.persiandatepicker), which no
 * reachable registry serves.
 */
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    void onDateSelected(PersianPickerDate persianPickerDate);

    void onDismissed();
}
