/*
 * Runs the main screen under Robolectric, started the way the launcher starts it. The tests check
 * the week it shows, the paging between weeks, the screens that its taps and menus open, and the
 * pay-day marks that the settings switch on. Shifts are placed relative to this week's Sunday, so
 * the tests follow whatever week the run falls in. Settings are written straight into the default
 * SharedPreferences before a launch, because showWeek reads them each time it runs.
 */
package com.cybenia.workshifts;

import static com.cybenia.workshifts.Shifts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkShiftsTest {

	/**
	 * The same Sunday that WorkShifts.sunday picks: today when today is a Sunday, else the latest
	 * Sunday before it.
	 */
	private final LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	// Starts the main screen from the intent that Android's launcher uses
	static ActivityController<WorkShifts> launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cybenia.workshifts");
		// Fails if the manifest's launcher entry stops pointing at WorkShifts.
		assertEquals(WorkShifts.class.getName(), launcher.getComponent().getClassName());
		// setup runs create, start and resume, so showWeek has filled the screen when this
		// returns.
		return Robolectric.buildActivity(WorkShifts.class, launcher).setup();
	}

	private static String text(WorkShifts screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// The shifts that a day's table lists
	private static String listed(WorkShifts screen, int tableId) {
		ViewGroup table = (ViewGroup) screen.findViewById(tableId);
		String text = "";
		// Each listed shift's text gets a ';' after it, so an empty table gives an empty string.
		for (int i = 0; i < table.getChildCount(); i++)
			text += ((TextView) table.getChildAt(i)).getText() + ";";
		return text;
	}

	private static boolean marked(WorkShifts screen, int rowId) {
		// Index 2 of the compound drawables is the right-hand one, where showWeek puts the pay-day
		// mark.
		return ((TextView) screen.findViewById(rowId)).getCompoundDrawables()[2] != null;
	}

	@Test
	public void showsTheWeekAndMovesBackAndOn() {
		// This is the Saturday before the week starts; onCreate drops it when it deletes the
		// shifts from before startOfWeek.
		store("Last week", sunday.minusDays(1).toString(), "10:00", "12:00");
		store("Bar", sunday.toString(), "10:00", "12:00");
		store("Kitchen", sunday.plusDays(3).toString(), "09:00", "17:00");
		store("Next week", sunday.plusDays(8).toString(), "08:00", "12:00");
		ActivityController<WorkShifts> controller = launch();
		WorkShifts screen = controller.get();

		assertEquals(sunday.toString(), WorkShifts.startOfWeek);
		assertEquals("", on(sunday.minusDays(1).toString()));
		DateTimeFormatter header = DateTimeFormatter.ofPattern("EEEE, MMMM dd");
		assertEquals(sunday.format(header), text(screen, R.id.sundayRow));
		assertEquals(sunday.plusDays(6).format(header), text(screen, R.id.saturdayRow));
		assertEquals("Bar: 10:00 AM - 12:00 PM;", listed(screen, R.id.sundayTable));
		assertEquals("Kitchen: 9:00 AM - 5:00 PM;", listed(screen, R.id.wednesdayTable));
		assertEquals("", listed(screen, R.id.mondayTable));
		int[] rows = {R.id.sundayRow, R.id.mondayRow, R.id.tuesdayRow, R.id.wednesdayRow, R.id.thursdayRow,
				R.id.fridayRow, R.id.saturdayRow};
		// getValue runs from Monday 1 to Sunday 7, so % 7 turns Sunday into 0 to match the
		// Sunday-first row order; (today + 1) % 7 is always a different day.
		int today = LocalDate.now().getDayOfWeek().getValue() % 7;
		assertEquals(screen.getColor(R.color.highlightColor), ((TextView) screen.findViewById(rows[today])).getCurrentTextColor());
		assertEquals(screen.getColor(R.color.normalColor), ((TextView) screen.findViewById(rows[(today + 1) % 7])).getCurrentTextColor());
		String thisWeek = text(screen, R.id.weekDateButton);

		screen.findViewById(R.id.weekAddButton).performClick();
		assertEquals("Next week: 8:00 AM - 12:00 PM;", listed(screen, R.id.mondayTable));
		assertEquals("", listed(screen, R.id.sundayTable));
		assertNotEquals(thisWeek, text(screen, R.id.weekDateButton));

		// Back from a screen that added a shift
		controller.pause();
		// Stored while the screen is paused, so only the showWeek call in onResume can bring it
		// onto the screen, on next week's Tuesday.
		store("Added", sunday.plusDays(9).toString(), "08:00", "12:00");
		controller.resume();
		assertEquals("Added: 8:00 AM - 12:00 PM;", listed(screen, R.id.tuesdayTable));

		screen.findViewById(R.id.weekSubtractButton).performClick();
		assertEquals(thisWeek, text(screen, R.id.weekDateButton));
		assertEquals("Bar: 10:00 AM - 12:00 PM;", listed(screen, R.id.sundayTable));
	}

	@Test
	public void tappingAShiftEditsIt() {
		long shiftId = store("Bar", sunday.plusDays(1).toString(), "10:00", "12:00");
		WorkShifts screen = launch().get();
		((ViewGroup) screen.findViewById(R.id.mondayTable)).getChildAt(0).performClick();
		// The tap starts EditShift rather than opening it here, so the intent is taken from the
		// shadow.
		Intent edit = shadowOf(screen).getNextStartedActivity();
		// WorkShifts puts a primitive long, which the Bundle keeps as a Long, so it reads back as
		// a Serializable.
		assertEquals(Long.valueOf(shiftId), edit.getSerializableExtra("shiftId"));
		EditShift editShift = Robolectric.buildActivity(EditShift.class, edit).setup().get();
		assertEquals("Bar", ((TextView) editShift.findViewById(R.id.area)).getText().toString());
	}

	@Test
	public void longPressOnADayAddsAShiftThatDay() {
		WorkShifts screen = launch().get();
		// Robolectric shows the context menu as a dialog, whose first item is clicked.
		screen.findViewById(R.id.tuesdayRow).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent add = shadowOf(screen).getNextStartedActivity();
		// The header's tag is its date, so the extra is this week's Tuesday.
		assertEquals(sunday.plusDays(2).toString(), add.getStringExtra("shiftDate"));
		AddShift addShift = Robolectric.buildActivity(AddShift.class, add).setup().get();
		assertEquals(sunday.plusDays(2).format(DateTimeFormatter.ofPattern("EEEE, MMMM dd, yyyy")),
				((TextView) addShift.findViewById(R.id.date)).getText().toString());
	}

	@Test
	public void optionsMenuOpensSettingsHelpAboutAndQuits() {
		WorkShifts screen = launch().get();
		// The PopupMenu only supplies a Menu to inflate into, so the options items can be selected
		// directly.
		Menu menu = new PopupMenu(screen, null).getMenu();
		assertTrue(screen.onCreateOptionsMenu(menu));
		screen.onOptionsItemSelected(menu.findItem(R.id.preferences));
		assertEquals(Preferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.onOptionsItemSelected(menu.findItem(R.id.help));
		// The dialogs show the res/raw help and changelog texts, which are checked by their
		// opening words.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("The main screen shows one week"));
		screen.onOptionsItemSelected(menu.findItem(R.id.about));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("WorkShifts keeps your work shifts"));
		assertFalse(screen.isFinishing());
		screen.onOptionsItemSelected(menu.findItem(R.id.quit));
		assertTrue(screen.isFinishing());
	}

	private static void choose(Preferences screen, ListPreference list, int item) {
		// Opens the list's dialog, idles so that it shows, clicks the item, then idles so the
		// change listeners run before the caller checks the result.
		list.performClick(screen.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsOpenOnAFreshInstallAndEnableThePayFields() {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		CheckBoxPreference showPayDays = (CheckBoxPreference) screen.findPreference("showPayDays");
		ListPreference payPeriod = (ListPreference) screen.findPreference("payPeriod");
		ListPreference payDay = (ListPreference) screen.findPreference("payDay");
		ListPreference payWeek = (ListPreference) screen.findPreference("payWeek");
		// With showPayDays off, as on a fresh install, all three pay fields are disabled.
		assertFalse(payPeriod.isEnabled() || payDay.isEnabled() || payWeek.isEnabled());

		showPayDays.performClick(screen.getPreferenceScreen());
		// payWeek only matters when pay comes every other week, so it stays disabled while the
		// period is weekly.
		assertTrue(payPeriod.isEnabled() && payDay.isEnabled() && !payWeek.isEnabled());
		choose(screen, payPeriod, 1);
		assertEquals("2", settings.getString("payPeriod", null));
		choose(screen, payPeriod, 0);
		assertFalse(payWeek.isEnabled());
		choose(screen, payPeriod, 1);
		assertTrue(payWeek.isEnabled());

		showPayDays.performClick(screen.getPreferenceScreen());
		assertFalse(payPeriod.isEnabled() || payDay.isEnabled() || payWeek.isEnabled());
	}

	private void payOn(String period, String week) {
		// WorkShifts.payDay numbers the days from Sunday as 0, so "5" is Friday; period "1" is
		// weekly, and any other period needs the week's parity plus 1 to equal payWeek.
		settings.edit().putBoolean("showPayDays", true).putString("payPeriod", period)
				.putString("payDay", "5").putString("payWeek", week).commit();
	}

	@Test
	public void weeklyPayDaysMarkTheirDay() {
		// Launched before payOn, while showPayDays is still off, so nothing is marked.
		assertFalse(marked(launch().get(), R.id.fridayRow));
		payOn("1", "1");
		WorkShifts screen = launch().get();
		assertTrue(marked(screen, R.id.fridayRow));
		assertFalse(marked(screen, R.id.thursdayRow));
		screen.findViewById(R.id.weekAddButton).performClick();
		assertTrue(marked(screen, R.id.fridayRow));
	}

	@Test
	public void everyOtherWeekPayDaysAlternateAcrossTheYearsEnd() {
		payOn("2", "1");
		WorkShifts screen = launch().get();
		boolean thisWeek = marked(screen, R.id.fridayRow);
		screen.findViewById(R.id.weekAddButton).performClick();
		// floorDiv(days, 7) rises by one each week, so its parity, and with it the mark, flips.
		assertNotEquals(thisWeek, marked(screen, R.id.fridayRow));
		payOn("2", "2");
		// Switching payWeek to 2 chooses the other parity, so the current week flips too.
		assertNotEquals(thisWeek, marked(launch().get(), R.id.fridayRow));

		// In 2022 the last Friday falls in week 53 of the year and the next one in week 1
		boolean first = WorkShifts.payDay(settings, "2022-12-23");
		assertNotEquals(first, WorkShifts.payDay(settings, "2022-12-30"));
		assertEquals(first, WorkShifts.payDay(settings, "2023-01-06"));
	}
}
