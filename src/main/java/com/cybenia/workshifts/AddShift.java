package com.cybenia.workshifts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.ParseException;

/**
 * Screen for entering one shift. Dates move between the button text ("EEEE, MMMM dd, yyyy") and
 * storage ("yyyy-MM-dd"), and times between the button text ("h:mm a") and storage ("HH:mm" for
 * the start, "kk:mm" for the end, so that a shift can end at midnight as "24:00").
 */
public class AddShift extends Activity{

	private DBAdapter DBHelper;

	private Button date;
	private EditText area;
	private Button startTime;
	private Button endTime;
	private Button addShiftButton;
	private Button cancelButton;
	private String shiftDate;

	// Date Picker
	private final int DATE_DIALOG = 0;
	// Start and End Times Pickers
	private final int STARTTIME_DIALOG = 1;
	private final int ENDTIME_DIALOG = 2;
	/**
	 * These seed the start and end buttons and the first opening of each time picker. Later
	 * openings reuse the dialog that was already created, so it keeps the last time chosen.
	 */
	private String shiftStartTime = "00:00";
	private String shiftEndTime = "12:00";
	
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addshift);

		// Initialize the button handles
		date = (Button) findViewById(R.id.date);
		startTime = (Button) findViewById(R.id.startTime);
		endTime = (Button) findViewById(R.id.endTime);
		addShiftButton = (Button) findViewById(R.id.addShiftButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);

		// We need this date to display the correct day in the date picker as the default date
		shiftDate = (String)getIntent().getExtras().getSerializable("shiftDate");

		// Formats the date from SQLite date format, to the custom format on the button
		String dateString = WorkShifts.formatDate(shiftDate, "yyyy-MM-dd", "EEEE, MMMM dd, yyyy");
		date.setText(dateString);
		// Formats the time from STRFTIME (kk:mm) to the custom format (h:mm a)
		String startTimeString = WorkShifts.formatDate(shiftStartTime, "kk:mm", "h:mm a");
		startTime.setText(startTimeString);
		String endTimeString = WorkShifts.formatDate(shiftEndTime, "kk:mm", "h:mm a");
		endTime.setText(endTimeString);
		

		date.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Show the date picker dialog
				showDialog(DATE_DIALOG);

			}
		});

		startTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Show the time picker dialog
				showDialog(STARTTIME_DIALOG);
			}
		});

		endTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Show the time picker dialog
				showDialog(ENDTIME_DIALOG);

			}
		});

		addShiftButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Call the function that adds a shift
				try {
					addShift();
				} catch (ParseException e) {
					WorkShifts.toast(AddShift.this, "The shift could not be added!");
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Early exit
				finish();
			}
		});

		// Opens the database
		DBHelper = new DBAdapter(this);
		DBHelper.open();
	}
	/*
	 * Updates the list in the widget
	 * @param context - This is the context of the activity
	 */
	public void updateWidget(Context context) {
		// Called to update the list of shifts in the widget
	    Intent update = new Intent(context, Widget.class); 
	    update.setAction("com.cybenia.workshifts.widget.UPDATE"); 
	    sendBroadcast(update); 
	}

	/*
	 * Adds a shift into the database
	 * Executes on the press of the add shift button
	 */
	public void addShift() throws ParseException {
		// Get the text from the EditTexts and buttons
		date = (Button) findViewById(R.id.date);
		area = (EditText) findViewById(R.id.area);
		startTime = (Button) findViewById(R.id.startTime);
		endTime = (Button) findViewById(R.id.endTime);
		
		// Only the area needs checking here; the date and times always come from the pickers.
		if(area.getText().toString().equals(""))
		{
			WorkShifts.toast(this, "You must put the area you work!");
		} else {
			// Format the date into SQLite date format
			String dateString = WorkShifts.formatDate(
					date.getText().toString(), "EEEE, MMMM dd, yyyy", 
					"yyyy-MM-dd");
			// Format the time into STRFTIME format
			String startTimeString = WorkShifts.formatDate(
					startTime.getText().toString(), "h:mm a", "HH:mm");
			String endTimeString = WorkShifts.formatDate(
					endTime.getText().toString(), "h:mm a", "kk:mm");
			/*
			 * These strings allow a numeric comparison between start time and end time
			 */
			String startTimeCompare = WorkShifts.formatDate(startTimeString, "kk:mm", "HHmm");
			String endTimeCompare = WorkShifts.formatDate(endTimeString, "kk:mm", "HHmm");
			
			// Start must come before end, except when the end compares as 0 (midnight), so a shift
			// can run until midnight. For example, 22:00 to 12:00 AM gives 2200 and 0, and is
			// accepted.
			if (Integer.parseInt(startTimeCompare) >= Integer.parseInt(endTimeCompare) 
					&& Integer.parseInt(endTimeCompare) != 0){
				// The end time must be after the start time, obviously!
				WorkShifts.toast(this, "The start time must be before the end time!");
			} else {
				// A new shift has no id yet. AUTOINCREMENT ids start at 1, so 0 excludes no
				// existing row from the overlap check.
				Cursor overlapCursor = DBHelper.overlapShift(0, dateString, startTimeString, endTimeString);

				if (overlapCursor.moveToFirst()) {
					// You can't have two shifts at the same time!
					WorkShifts.toast(this, "There is already a shift during that time!");
				} else {
					// Inserts the shift into the database; the widget is told and the screen closes
					// when the insert has finished
					new InsertShift().execute(area.getText().toString(), dateString, startTimeString, endTimeString);
				}
				// Closed on both branches, whether or not an overlap was found.
				overlapCursor.close();
			}
		}
	}
	
	/*
	 * The date and time dialog pickers
	 * Executed on the press of the date or time buttons
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			// The picker's month is zero-based, hence +1. Month and day are not zero-padded, which
			// is why the "yyyy-M-d" pattern is used to parse this.
			String dateString = year + "-" + (monthOfYear+1)
					+ "-" + dayOfMonth;
			
			// Fixed-width yyyyMMdd digits order the same way as the dates themselves, so an
			// integer comparison can reject days before the start of the week.
			String compareString = WorkShifts.formatDate(dateString, "yyyy-M-d", "yyyyMMdd");
			String startOfWeekString = WorkShifts.formatDate(WorkShifts.startOfWeek, "yyyy-MM-dd", "yyyyMMdd");
			
			if (Integer.parseInt(compareString) < Integer.parseInt(startOfWeekString)) {
				// Puts the picker back on the date still shown on the button; the month is lowered
				// by 1 for the zero-based picker.
				date = (Button) findViewById(R.id.date);
				// Reset the date picker to the correct date
				view.updateDate(Integer.parseInt(WorkShifts.formatDate(date.getText().toString(), "EEEE, MMMM dd, yyyy", "yyyy")), 
						Integer.parseInt(WorkShifts.formatDate(date.getText().toString(), "EEEE, MMMM dd, yyyy", "M"))-1, 
						Integer.parseInt(WorkShifts.formatDate(date.getText().toString(), "EEEE, MMMM dd, yyyy", "d")));
				WorkShifts.toast(AddShift.this, "You can't set a date in the past!");
				
			} else {
				// Set the button's text
				date.setText(WorkShifts.formatDate(dateString, "yyyy-M-d", 
						"EEEE, MMMM dd, yyyy"));
			}
		}
	};

	private TimePickerDialog.OnTimeSetListener startTimeSetListener = 
			new TimePickerDialog.OnTimeSetListener(){
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Set the button's text
			startTime.setText(WorkShifts.formatDate(hourOfDay+":"+minute, "k:m", "h:mm a"));

		}
	};
	private TimePickerDialog.OnTimeSetListener endTimeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Set the button's text
			endTime.setText(WorkShifts.formatDate(hourOfDay+":"+minute, "k:m", "h:mm a"));

		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case DATE_DIALOG: {
			// Get the day from the shiftDate variable
			int year = Integer.parseInt(WorkShifts.formatDate(shiftDate, "yyyy-MM-dd", "yyyy"));
			// DatePickerDialog expects a zero-based month.
			int month = Integer.parseInt(WorkShifts.formatDate(shiftDate, "yyyy-MM-dd", "MM")) - 1;
			int day = Integer.parseInt(WorkShifts.formatDate(shiftDate, "yyyy-MM-dd", "d"));

			DatePickerDialog dateDialog = new DatePickerDialog(this,
					dateSetListener,
					year, month, day);

			return dateDialog;
		}

		case STARTTIME_DIALOG: {
			// Gets the time from the shiftStartTime string
			int hour = Integer.parseInt(WorkShifts.formatDate(shiftStartTime, "kk:mm", "H"));
			int minute = Integer.parseInt(WorkShifts.formatDate(shiftStartTime, "kk:mm", "m"));

			TimePickerDialog startTimeDialog = new TimePickerDialog(this,
					startTimeSetListener,
					hour, minute, false);

			return startTimeDialog;

		}

		case ENDTIME_DIALOG: {
			// Gets the time from the shiftEndTime string
			int hour = Integer.parseInt(WorkShifts.formatDate(shiftEndTime, "kk:mm", "H"));
			int minute = Integer.parseInt(WorkShifts.formatDate(shiftEndTime, "kk:mm", "m"));

			TimePickerDialog endTimeDialog = new TimePickerDialog(this,
					endTimeSetListener,
					hour, minute, false);

			return endTimeDialog;

		}
		default:
			return null;
		}
	}
	@Override
	public void onDestroy() {
		// Pairs with the open() in onCreate.
		super.onDestroy();
		
		// Closes the database
		DBHelper.close();
	}

	/**
	 * Does the database insert off the UI thread; the success toast, the widget update and the
	 * closing of the screen (and so of the database) run back on the UI thread afterwards.
	 */
	private class InsertShift extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		protected Void doInBackground(String... shift) {
			// Inserts the shift into the database
			DBHelper.insertShift(shift[0], shift[1], shift[2], shift[3]);
			return null;
		}

		@Override 
		protected void onPostExecute(Void result) {
			// Shift added successfully
			WorkShifts.toast(AddShift.this, "The shift was successfully added!");
			// Updates the widget
			updateWidget(AddShift.this);
			// Early exit
			finish();
		}
	}
}
