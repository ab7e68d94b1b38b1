/*
 * Shows a date picker dialog fragment whose starting date comes from the calendar given to
 * getInstance. getInstance stores that calendar, the callback and its year, month and day in
 * static fields, so it must run before the fragment builds its dialog, and a later call replaces
 * them for every instance. When the user picks a date, the inner listener writes it into that same
 * calendar object and hands it to the callback. On Honeycomb and later, the picker only offers
 * dates from 100 years ago to 10 years ago.
 */
package com.synoro.qwizard.android.core.views;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class CustomDatePickerDlg extends DialogFragment {

	DatePickerDialog.OnDateSetListener customDatePickerDlgOnDateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yr, int m, int d) {
            // The caller's calendar is changed in place, so the callback gets the object passed to
            // getInstance with its time-of-day fields unchanged; the month is 0-based in both
            // DatePicker and Calendar.
            cal.set(Calendar.YEAR, yr);
            cal.set(Calendar.MONTH, m);
            cal.set(Calendar.DATE, d);
			dlgOnDateSetListener.onDateSet(cal);
		}
	};

	static int year, monthOfYear, dayOfMonth;
    private static Calendar cal;
	private static CustomDatePickerDlgOnSetListener dlgOnDateSetListener;

	public static CustomDatePickerDlg getInstance(Calendar cal, CustomDatePickerDlgOnSetListener dlg) {
		CustomDatePickerDlg datePickerDlg = new CustomDatePickerDlg();
		dlgOnDateSetListener = dlg;
        //assign calendar
        CustomDatePickerDlg.cal = cal;
        // Use the given date as the default date in the picker
        year = cal.get(Calendar.YEAR);
        monthOfYear = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		return datePickerDlg;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DatePickerDialog datePickerDlg = new DatePickerDialog(getActivity(),
				customDatePickerDlgOnDateSet, year, monthOfYear, dayOfMonth);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// limit selectable dates to between 100 and 10 years ago
			Calendar calNow = Calendar.getInstance();
			calNow.setTimeZone(TimeZone.getDefault());
			Calendar calTenYrsEarlier = Calendar.getInstance();
			// Only the year moves, so the bound keeps today's month, day and time, ten years back.
			calTenYrsEarlier
					.set(Calendar.YEAR, calNow.get(Calendar.YEAR) - 10);

			Calendar calHundred = Calendar.getInstance();
			calHundred.set(Calendar.YEAR, calNow.get(Calendar.YEAR) - 100);

			datePickerDlg.getDatePicker().setMinDate(
					calHundred.getTimeInMillis());
			datePickerDlg.getDatePicker().setMaxDate(
					calTenYrsEarlier.getTimeInMillis());
		}

		return datePickerDlg;
	}
}
