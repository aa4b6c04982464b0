/*
 * Test helpers that read and write shifts through DBAdapter on the Robolectric application, drive
 * the time and date pickers, and wait for queued background work.
 */
package com.cybenia.workshifts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the database, the time pickers and the background tasks. */
final class Shifts {

	/**
	 * Opens its own connection, inserts and closes, and returns the new row's id for screens that
	 * take a shiftId.
	 */
	static long store(String area, String date, String startTime, String endTime) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		long id = db.insertShift(area, date, startTime, endTime);
		db.close();
		return id;
	}

	// The shifts stored on a date, as "area startTime-endTime" in order
	static String on(String date) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor shifts = db.getShifts(date);
		StringBuilder text = new StringBuilder();
		// Columns 1, 3 and 4 are the area, start and end, the same columns that WorkShifts reads.
		while (shifts.moveToNext())
			text.append(shifts.getString(1) + " " + shifts.getString(3) + "-" + shifts.getString(4) + ";");
		shifts.close();
		db.close();
		return text.toString();
	}

	// Runs what the clicks posted, lets the background work that it started finish, then runs what
	// that posts back
	static void finishTasks() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// The serial executor runs its tasks one at a time in order, so this empty task finishes
		// only after every task queued before it; the 5-second limit fails a stuck test instead of
		// hanging it.
		FutureTask<Void> done = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickTime(Activity activity, int buttonId, int hour, int minute) {
		activity.findViewById(buttonId).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The latest dialog is the picker the button just opened; the positive button hands the
		// chosen time to the screen's listener.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickDate(Activity activity, int year, int month, int day) {
		activity.findViewById(R.id.date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, as DatePickerDialog expects.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
