package com.cybenia.workshifts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

/**
 * The main screen: one week of shifts, Sunday to Saturday. It also holds the date helpers that
 * AddShift and EditShift use, and the status-bar icon.
 */
public class WorkShifts extends Activity {

	// The Sunday that starts the current week, as "yyyy-MM-dd"; no shift may be set before it
	public static String startOfWeek = sunday(Calendar.getInstance());

	private static final int NOTIFICATION_ID = 1;
	private static NotificationManager notificationManager;

	private static final int[] DAY_ROWS = {R.id.sundayRow, R.id.mondayRow, R.id.tuesdayRow,
			R.id.wednesdayRow, R.id.thursdayRow, R.id.fridayRow, R.id.saturdayRow};
	private static final int[] DAY_TABLES = {R.id.sundayTable, R.id.mondayTable, R.id.tuesdayTable,
			R.id.wednesdayTable, R.id.thursdayTable, R.id.fridayTable, R.id.saturdayTable};

	private DBAdapter DBHelper;
	// The Sunday of the week on screen
	private Calendar week;
	// The day whose header opened the context menu
	private String menuDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shifts);
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		week = Calendar.getInstance();
		startOfWeek = sunday(week);

		// Opens the database and drops the shifts from before this week
		DBHelper = new DBAdapter(this);
		DBHelper.open();
		DBHelper.deleteShifts(startOfWeek);

		// A long press on a day's header adds a shift on that day
		for (int row : DAY_ROWS)
			registerForContextMenu(findViewById(row));

		findViewById(R.id.weekSubtractButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				week.add(Calendar.DAY_OF_MONTH, -7);
				showWeek();
			}
		});
		findViewById(R.id.weekAddButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				week.add(Calendar.DAY_OF_MONTH, 7);
				showWeek();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows what AddShift, EditShift or Preferences changed
		showWeek();
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("iconNotification", false))
			notifyIcon(this);
	}

	// Fills each day's header and table for the week on screen
	private void showWeek() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String today = toDate(Calendar.getInstance());
		Calendar day = (Calendar) week.clone();
		((Button) findViewById(R.id.weekDateButton)).setText("Week of "
				+ formatDate(toDate(day), "yyyy-MM-dd", "MMMM dd, yyyy"));

		for (int i = 0; i < 7; i++) {
			String date = toDate(day);
			TextView header = (TextView) findViewById(DAY_ROWS[i]);
			header.setText(formatDate(date, "yyyy-MM-dd", "EEEE, MMMM dd"));
			header.setTag(date);
			header.setTextColor(getColor(date.equals(today) ? R.color.highlightColor : R.color.normalColor));
			header.setCompoundDrawablesWithIntrinsicBounds(0, 0, payDay(settings, date) ? R.drawable.payday : 0, 0);

			ViewGroup table = (ViewGroup) findViewById(DAY_TABLES[i]);
			table.removeAllViews();
			Cursor shifts = DBHelper.getShifts(date);
			while (shifts.moveToNext()) {
				final long shiftId = shifts.getLong(0);
				TextView shift = new TextView(this);
				shift.setText(shifts.getString(1) + ": " + times(shifts));
				// Tapping a shift opens it for editing
				shift.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(WorkShifts.this, EditShift.class).putExtra("shiftId", shiftId));
					}
				});
				table.addView(shift);
			}
			shifts.close();
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Whether a "yyyy-MM-dd" date is a pay day by the settings. The weeks are counted from Sunday,
	 * January 4, 1970, so every other week keeps its rhythm across the years.
	 */
	static boolean payDay(SharedPreferences settings, String date) {
		long days = LocalDate.parse(date).toEpochDay() - 3;
		return settings.getBoolean("showPayDays", false)
				&& Math.floorMod(days, 7) == Integer.parseInt(settings.getString("payDay", null))
				&& (settings.getString("payPeriod", null).equals("1")
						|| Math.floorMod(Math.floorDiv(days, 7), 2) + 1 == Integer.parseInt(settings.getString("payWeek", null)));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.days, menu);
		menuDate = (String) v.getTag();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// addShift is the only item
		startActivity(new Intent(this, AddShift.class).putExtra("shiftDate", menuDate));
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, Preferences.class));
			return true;
		case R.id.help:
			showText(item.getTitle(), R.raw.help);
			return true;
		case R.id.about:
			showText(item.getTitle(), R.raw.changelog);
			return true;
		case R.id.quit:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Shows a text from res/raw in a dialog
	private void showText(CharSequence title, int textId) {
		Scanner text = new Scanner(getResources().openRawResource(textId), "UTF-8").useDelimiter("\\A");
		new AlertDialog.Builder(this).setTitle(title).setMessage(text.next()).setPositiveButton("OK", null).show();
		text.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DBHelper.close();
	}

	/**
	 * Turns a date or time from one SimpleDateFormat pattern into another. Text that does not fit
	 * fromPattern comes back as it is.
	 */
	public static String formatDate(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// A day as the database stores it
	private static String toDate(Calendar day) {
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	// Moves the day back to the Sunday that starts its week
	private static String sunday(Calendar day) {
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		return toDate(day);
	}

	// A shift's start and end ("h:mm a") from a cursor of DBAdapter's columns
	private static String times(Cursor shift) {
		return formatDate(shift.getString(3), "kk:mm", "h:mm a") + " - "
				+ formatDate(shift.getString(4), "kk:mm", "h:mm a");
	}

	/**
	 * The next shift that has not started yet, as the status-bar icon and the widget show it.
	 */
	public static String nextShift(Context context) {
		Date now = new Date();
		DBAdapter db = new DBAdapter(context).open();
		// "HH:mm", as start times are stored; "kk:mm" would write the hour after midnight as 24
		Cursor shift = db.getNextShift(new SimpleDateFormat("yyyy-MM-dd").format(now),
				new SimpleDateFormat("HH:mm").format(now));
		String text = "There are no upcoming shifts.";
		if (shift.moveToFirst())
			text = shift.getString(1) + ": " + formatDate(shift.getString(2), "yyyy-MM-dd", "EEEE, MMMM dd, yyyy")
					+ ", " + times(shift);
		shift.close();
		db.close();
		return text;
	}

	// Opens the main screen, from the status-bar icon or the widget
	static PendingIntent openMain(Context context) {
		return PendingIntent.getActivity(context, 0, new Intent(context, WorkShifts.class), PendingIntent.FLAG_IMMUTABLE);
	}

	// Shows the next shift in the status bar
	public static void notifyIcon(Context context) {
		// Kept for cancelIcon(); taken from the application so that no closed screen stays held
		notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(
				new NotificationChannel("nextShift", "Next shift", NotificationManager.IMPORTANCE_LOW));
		notificationManager.notify(NOTIFICATION_ID, new Notification.Builder(context, "nextShift")
				.setSmallIcon(R.drawable.icon)
				.setContentTitle("Next shift")
				.setContentText(nextShift(context))
				.setContentIntent(openMain(context))
				.setOngoing(true)
				.build());
	}

	public static void cancelIcon() {
		// Nothing to remove while no icon was shown since the app started
		if (notificationManager != null)
			notificationManager.cancel(NOTIFICATION_ID);
	}
}
