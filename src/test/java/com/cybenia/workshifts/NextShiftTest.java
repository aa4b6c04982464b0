/*
 * Checks the two places that show the next shift, the status-bar icon and the home-screen widget,
 * against the text that WorkShifts.nextShift builds from the database. The icon is driven through
 * the settings screen and the main screen's resume. The widget is driven through the add and edit
 * screens, whose saves are expected to refresh it.
 */
package com.cybenia.workshifts;

import static com.cybenia.workshifts.Shifts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class NextShiftTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final String none = "There are no upcoming shifts.";

	/**
	 * Reads every notification the shadow manager still holds, so a cancelled icon drops out of
	 * the list.
	 */
	private List<Notification> icons() {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void iconShowsTheNextShiftWhileTheSettingIsOn() {
		store("Bar", "2030-01-07", "10:00", "14:00");
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		CheckBoxPreference iconNotification = (CheckBoxPreference) settings.findPreference("iconNotification");

		// Ticking the box is expected to post the icon at once; its text is the shift's area, long
		// date, and start and end times.
		iconNotification.performClick(settings.getPreferenceScreen());
		Notification icon = icons().get(0);
		assertEquals("Bar: Monday, January 07, 2030, 10:00 AM - 2:00 PM", icon.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, icon.getSmallIcon().getResId());
		assertEquals(WorkShifts.class.getName(), shadowOf(icon.contentIntent).getSavedIntent().getComponent().getClassName());

		// Unticking removes it again.
		iconNotification.performClick(settings.getPreferenceScreen());
		assertTrue(icons().isEmpty());

		// The main screen puts it back when it comes to the front with the setting on
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("iconNotification", true).commit();
		// Launching runs onResume, which posts the icon while iconNotification is true.
		WorkShiftsTest.launch();
		assertEquals(1, icons().size());
	}

	@Test
	public void widgetFollowsTheShiftsThatAreAddedEditedAndDeleted() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creating the widget runs onUpdate against the still empty database, hence the no-shift
		// text.
		int widget = widgets.createWidget(Widget.class, R.layout.widget);
		TextView nextShift = (TextView) widgets.getViewFor(widget).findViewById(R.id.nextShift);
		assertEquals(none, nextShift.getText().toString());

		AddShift addShift = Robolectric.buildActivity(AddShift.class, new Intent().putExtra("shiftDate", "2030-01-07")).setup().get();
		((EditText) addShift.findViewById(R.id.area)).setText("Bar");
		addShift.findViewById(R.id.addShiftButton).performClick();
		// The add is awaited before the widget is read again.
		finishTasks();
		nextShift = (TextView) widgets.getViewFor(widget).findViewById(R.id.nextShift);
		assertEquals("Bar: Monday, January 07, 2030, 12:00 AM - 12:00 PM", nextShift.getText().toString());

		// store writes straight to the database and does not refresh the widget; the edit below
		// does, and Kitchen, a day earlier, then comes first.
		long shiftId = store("Kitchen", "2030-01-06", "08:00", "10:00");
		EditShift editShift = Robolectric.buildActivity(EditShift.class, new Intent().putExtra("shiftId", Long.valueOf(shiftId))).setup().get();
		pickTime(editShift, R.id.endTime, 11, 0);
		editShift.findViewById(R.id.updateShiftButton).performClick();
		finishTasks();
		nextShift = (TextView) widgets.getViewFor(widget).findViewById(R.id.nextShift);
		assertEquals("Kitchen: Sunday, January 06, 2030, 8:00 AM - 11:00 AM", nextShift.getText().toString());

		editShift = Robolectric.buildActivity(EditShift.class, new Intent().putExtra("shiftId", Long.valueOf(shiftId))).setup().get();
		// Deleting Kitchen brings Bar back as the next shift.
		editShift.findViewById(R.id.deleteButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finishTasks();
		nextShift = (TextView) widgets.getViewFor(widget).findViewById(R.id.nextShift);
		assertEquals("Bar: Monday, January 07, 2030, 12:00 AM - 12:00 PM", nextShift.getText().toString());

		// The background tap fires the pending intent from openMain, which starts the main screen.
		widgets.getViewFor(widget).findViewById(R.id.background).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WorkShifts.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void nextIsTheFirstShiftNotYetStarted() {
		String today = LocalDate.now().toString();
		// A 00:00 start lies before the current time on nearly every run, so this shift counts as
		// started and is skipped.
		store("Started", today, "00:00", "23:59");
		store("Tomorrow", LocalDate.now().plusDays(1).toString(), "08:00", "12:00");
		assertTrue(WorkShifts.nextShift(app).startsWith("Tomorrow: "));
		// A 23:59 start lies ahead for nearly all of the day, and today comes before tomorrow, so
		// this shift becomes the next.
		store("Later today", today, "23:59", "24:00");
		assertTrue(WorkShifts.nextShift(app).startsWith("Later today: "));
	}
}
