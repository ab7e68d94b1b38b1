/*
 * Receives the calendar holding the date picked in the dialog.
 */
package com.synoro.qwizard.android.core.views;

import java.util.Calendar;

public interface CustomDatePickerDlgOnSetListener {

	public void onDateSet(Calendar calendar);
}
