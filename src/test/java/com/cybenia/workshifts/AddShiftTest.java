/*
 * Drives the shift-adding screen under Robolectric, opened on a fixed Monday, and checks what it
 * stores and toasts through the database helpers in Shifts. Each test picks times or dates through
 * the real dialogs, clicks add, and waits for the background work before reading the stored rows.
 */
package com.cybenia.workshifts;

import static com.cybenia.workshifts.Shifts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddShiftTest {

	/**
	 * Built in a field initializer, so every test gets a fresh screen that has already been
	 * through create, start and resume.
	 */
	private final AddShift screen = Robolectric.buildActivity(AddShift.class,
			new Intent().putExtra("shiftDate", "2030-01-07")).setup().get();

	private String text(int id) {
		return ((Button) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Leaves the picked times as they are, so callers set times first; finishTasks lets the insert
	 * and its reply run before any assertion.
	 */
	private void add(String area) throws Exception {
		((EditText) screen.findViewById(R.id.area)).setText(area);
		screen.findViewById(R.id.addShiftButton).performClick();
		finishTasks();
	}

	@Test
	public void addsTheShift() throws Exception {
		assertEquals("Monday, January 07, 2030", text(R.id.date));
		assertEquals("12:00 AM", text(R.id.startTime));
		assertEquals("12:00 PM", text(R.id.endTime));
		pickTime(screen, R.id.startTime, 9, 30);
		add("Kitchen");
		assertEquals("Kitchen 09:30-12:00;", on("2030-01-07"));
		assertEquals("The shift was successfully added!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void needsAnArea() throws Exception {
		add("");
		assertEquals("You must put the area you work!", ShadowToast.getTextOfLatestToast());
		assertEquals("", on("2030-01-07"));
	}

	@Test
	public void startsBeforeItEndsOrEndsAtMidnight() throws Exception {
		// The default end is noon, so a 17:00 start would end before it starts and is refused.
		pickTime(screen, R.id.startTime, 17, 0);
		add("Kitchen");
		assertEquals("The start time must be before the end time!", ShadowToast.getTextOfLatestToast());
		assertEquals("", on("2030-01-07"));

		// An end of 0:00 counts as midnight at the day's end and is stored as 24:00, so
		// 17:00-24:00 passes.
		pickTime(screen, R.id.endTime, 0, 0);
		add("Kitchen");
		assertEquals("Kitchen 17:00-24:00;", on("2030-01-07"));
	}

	@Test
	public void mayMeetButNotOverlapAnotherShift() throws Exception {
		store("Bar", "2030-01-07", "10:00", "14:00");
		pickTime(screen, R.id.startTime, 9, 0);
		pickTime(screen, R.id.endTime, 11, 0);
		add("Kitchen");
		assertEquals("There is already a shift during that time!", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		pickTime(screen, R.id.startTime, 14, 0);
		pickTime(screen, R.id.endTime, 16, 0);
		add("Kitchen");
		assertEquals("Bar 10:00-14:00;Kitchen 14:00-16:00;", on("2030-01-07"));
	}

	@Test
	public void aShiftFromMidnightOverlapsTheShiftsOfThatMorning() throws Exception {
		store("Bar", "2030-01-07", "01:00", "02:00");
		// The start stays at its default 00:00, so 00:00-08:00 covers the stored 01:00-02:00
		// shift.
		pickTime(screen, R.id.endTime, 8, 0);
		add("Kitchen");
		assertEquals("There is already a shift during that time!", ShadowToast.getTextOfLatestToast());
		assertEquals("Bar 01:00-02:00;", on("2030-01-07"));
	}

	@Test
	public void staysOpenUntilASlowInsertHasEnded() throws Exception {
		List<Runnable> slowDisk = new ArrayList<>();
		// From here, background jobs are queued in slowDisk instead of run, so the screen has to
		// stay open while the insert is pending.
		ShadowPausedAsyncTask.overrideExecutor(slowDisk::add);
		((EditText) screen.findViewById(R.id.area)).setText("Kitchen");
		screen.findViewById(R.id.addShiftButton).performClick();
		assertFalse(screen.isFinishing());
		// Runs the queued insert by hand, then idles the main looper so its result reaches the
		// screen.
		slowDisk.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Kitchen 00:00-12:00;", on("2030-01-07"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void keepsDatesBeforeThisWeekOut() {
		// DatePickerDialog months count from 0, so 0 is January; a date before the current week is
		// refused and the shown date stays as it was.
		pickDate(screen, 2020, 0, 1);
		assertEquals("You can't set a date in the past!", ShadowToast.getTextOfLatestToast());
		assertEquals("Monday, January 07, 2030", text(R.id.date));

		pickDate(screen, 2030, 0, 8);
		assertEquals("Tuesday, January 08, 2030", text(R.id.date));
	}
}
