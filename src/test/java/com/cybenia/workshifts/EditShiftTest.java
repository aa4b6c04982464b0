/*
 * Opens the shift-editing screen on a shift stored beforehand and checks that the screen shows,
 * updates and deletes that row, and that it refuses a time that overlaps another shift.
 */
package com.cybenia.workshifts;

import static com.cybenia.workshifts.Shifts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditShiftTest {

	/**
	 * Field initializers run in order, so the row exists before the screen below loads it by its
	 * id.
	 */
	private final long shiftId = store("Bar", "2030-01-07", "10:00", "14:00");
	/**
	 * Long.valueOf makes putExtra take its Serializable overload; the Bundle holds a Long either
	 * way.
	 */
	private final EditShift screen = Robolectric.buildActivity(EditShift.class,
			new Intent().putExtra("shiftId", Long.valueOf(shiftId))).setup().get();

	private TextView view(int id) {
		return (TextView) screen.findViewById(id);
	}

	@Test
	public void showsAndUpdatesTheShift() throws Exception {
		assertEquals("Monday, January 07, 2030", view(R.id.date).getText().toString());
		assertEquals("Bar", view(R.id.area).getText().toString());
		assertEquals("10:00 AM", view(R.id.startTime).getText().toString());
		assertEquals("2:00 PM", view(R.id.endTime).getText().toString());

		view(R.id.area).setText("Kitchen");
		pickTime(screen, R.id.endTime, 15, 0);
		view(R.id.updateShiftButton).performClick();
		finishTasks();
		assertEquals("Kitchen 10:00-15:00;", on("2030-01-07"));
		assertEquals("The shift was successfully updated!", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void mayNotOverlapAnotherShift() throws Exception {
		store("Kitchen", "2030-01-07", "14:00", "16:00");
		pickTime(screen, R.id.endTime, 15, 0);
		// There is no finishTasks here, so the overlap is refused on the click itself; a
		// 10:00-15:00 shift would run past Kitchen's 14:00 start.
		view(R.id.updateShiftButton).performClick();
		assertEquals("There is already a shift during that time!", ShadowToast.getTextOfLatestToast());
		assertEquals("Bar 10:00-14:00;Kitchen 14:00-16:00;", on("2030-01-07"));
	}

	@Test
	public void deletesOnlyAfterYes() throws Exception {
		view(R.id.deleteButton).performClick();
		// The negative button must leave the row in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("Bar 10:00-14:00;", on("2030-01-07"));

		view(R.id.deleteButton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this shift?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete is awaited with finishTasks before the table is read and the screen is
		// checked for closing.
		finishTasks();
		assertEquals("", on("2030-01-07"));
		assertTrue(screen.isFinishing());
	}
}
