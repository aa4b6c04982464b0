package com.cybenia.workshifts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class EditShift extends Activity {

	// DBAdapter Class
	private DBAdapter DBHelper;

	private Button date;
	private EditText area;
	private Button startTime;
	private Button endTime;
	private Button updateShiftButton;
	private Button cancelButton;
	private Button deleteButton;

	// Variables
	private long shiftId;
	private String shiftDate;
	private String shiftArea;
	private String shiftStartTime;
	private String shiftEndTime;

	// Dialog pickers
	private final int DATE_DIALOG = 0;
	private final int STARTTIME_DIALOG = 1;
	private final int ENDTIME_DIALOG = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editshift);

		// Open the database
		DBHelper = new DBAdapter(this);
		DBHelper.open();

		// Initialize buttons
		date = (Button) findViewById(R.id.date);
		area = (EditText) findViewById(R.id.area);
		startTime = (Button) findViewById(R.id.startTime);
		endTime = (Button) findViewById(R.id.endTime);
		updateShiftButton = (Button) findViewById(R.id.updateShiftButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);

		// Get shift id
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a Long under "shiftId"; a missing extra fails when the
		// value is unboxed.
		shiftId = (Long) extras.getSerializable("shiftId");

		// Pull values from database
		Cursor shiftCursor = DBHelper.getShift(shiftId);
		shiftDate = shiftCursor.getString(shiftCursor.getColumnIndex("date"));
		shiftArea = shiftCursor.getString(shiftCursor.getColumnIndex("area"));
		shiftStartTime = shiftCursor.getString(shiftCursor
				.getColumnIndex("startTime"));
		shiftEndTime = shiftCursor.getString(shiftCursor
				.getColumnIndex("endTime"));

		// Format date to 'EEEE, MMMM dd, yyyy'
		String dateString = WorkShifts.formatDate(shiftDate, "yyyy-MM-dd",
				"EEEE, MMMM dd, yyyy");

		// Set date, area, startTime and endTime into the buttons/EditText box
		date.setText(dateString);
		area.setText(shiftArea);
		// Format startTime and endTime
		String startTimeString = WorkShifts.formatDate(shiftStartTime, "kk:mm",
				"h:mm a");
		startTime.setText(startTimeString);
		String endTimeString = WorkShifts.formatDate(shiftEndTime, "kk:mm",
				"h:mm a");
		endTime.setText(endTimeString);

		// Event listeners for pickers
		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
		});
		startTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(STARTTIME_DIALOG);
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(ENDTIME_DIALOG);
			}
		});

		// Event listener for updateShiftButton to call updateShift()
		updateShiftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					updateShift();
				} catch (ParseException e) {
					WorkShifts.toast(EditShift.this,
							"The shift could not be updated!");
				}
			}
		});

		// Event listener for cancelButton to call finish()
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Event listener for deleteButton to confirm and delete the shift
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditShift.this);

				builder.setMessage("Are you sure you want to delete this shift?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// The widget is told and the screen closes when the
										// delete has finished.
										new DeleteShift().execute(shiftId);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog confirmDelete = builder.create();
				
				confirmDelete.show();
			}
		});

		// All needed values have been copied out, so the cursor can be closed before any listener
		// runs.
		shiftCursor.close();

	}

	public void updateWidget(Context context) {
	    Intent intent = new Intent(context, Widget.class);
	    intent.setAction("com.cybenia.workshifts.widget.UPDATE");
	    sendBroadcast(intent);
	}

	/**
	 * Raises ParseException when button text does not match the display patterns; the caller turns
	 * that into a toast.
	 */
	public void updateShift() throws ParseException {
		// Get values from activity fields
		date = (Button) findViewById(R.id.date);
		area = (EditText) findViewById(R.id.area);
		startTime = (Button) findViewById(R.id.startTime);
		endTime = (Button) findViewById(R.id.endTime);

		// Check to see if user inputed all of fields
		if (area.getText().toString().equals("")) {
			WorkShifts.toast(this, "You must put the area you work!");
		} else {
			// Format date, startTime and endTime
			String dateString = WorkShifts.formatDate(date.getText()
					.toString(), "EEEE, MMMM dd, yyyy", "yyyy-MM-dd");
			String startTimeString = WorkShifts.formatDate(startTime.getText()
					.toString(), "h:mm a", "HH:mm");
			String endTimeString = WorkShifts.formatDate(endTime.getText()
					.toString(), "h:mm a", "kk:mm");

			// Format the strings to compare the start time and end time
			String startTimeCompare = WorkShifts.formatDate(startTimeString,
					"kk:mm", "HHmm");
			String endTimeCompare = WorkShifts.formatDate(endTimeString,
					"kk:mm", "HHmm");

			// Make sure start time is before end time
			if (Integer.parseInt(startTimeCompare) >= Integer
					.parseInt(endTimeCompare)
					&& Integer.parseInt(endTimeCompare) != 0) {
				WorkShifts.toast(this,
						"The start time must be before the end time!");
			} else {
				// Check to see if there is already a work shift during that
				// time
				Cursor overlapCursor = DBHelper.overlapShift(shiftId,
						dateString, startTimeString, endTimeString);
				if (overlapCursor.moveToFirst()) {
					WorkShifts.toast(this,
							"There is already a shift during that time!");
				} else {
					// Run asynchronous task to update work shift in database;
					// it updates the widget and goes back when it has finished
					new UpdateShift().execute(shiftId + "", area.getText()
							.toString(), dateString, startTimeString,
							endTimeString);
				}// End if overlapCursor
				overlapCursor.close();
			} // End if start time before end time
		} // end if all fields are inputted
	}// End updateShift()

	/**
	 * showDialog() calls this only the first time for each id and then reuses the dialog, so the
	 * pickers open on the values loaded from the database in onCreate, not on later edits.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG:
			// Get date
			int year = Integer.parseInt(WorkShifts.formatDate(shiftDate,
					"yyyy-MM-dd", "yyyy"));
			int month = Integer.parseInt(WorkShifts.formatDate(shiftDate,
					"yyyy-MM-dd", "MM")) - 1;
			int day = Integer.parseInt(WorkShifts.formatDate(shiftDate,
					"yyyy-MM-dd", "d"));

			// Set up the date dialog
			DatePickerDialog dateDialog = new DatePickerDialog(this,
					dateSetListener, year, month, day);

			return dateDialog;

		case STARTTIME_DIALOG:
			// Get start time
			int startHours = Integer.parseInt(WorkShifts.formatDate(
					shiftStartTime, "kk:mm", "H"));
			int startMinutes = Integer.parseInt(WorkShifts.formatDate(
					shiftStartTime, "kk:mm", "m"));

			// Set up the start time dialog
			TimePickerDialog startTimeDialog = new TimePickerDialog(this,
					startTimeSetListener, startHours, startMinutes, false);

			return startTimeDialog;

		case ENDTIME_DIALOG:
			// Get end time
			int endHours = Integer.parseInt(WorkShifts.formatDate(shiftEndTime,
					"kk:mm", "H"));
			int endMinutes = Integer.parseInt(WorkShifts.formatDate(
					shiftEndTime, "kk:mm", "m"));

			// Set up the end time dialog
			TimePickerDialog endTimeDialog = new TimePickerDialog(this,
					endTimeSetListener, endHours, endMinutes, false);

			return endTimeDialog;
		}
		return null;
	}

	// Listener for when Date is set
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker's month is zero-based and unpadded, so March arrives as 2 and becomes "3"
			// here, matching the "yyyy-M-d" pattern below.
			String dateString = year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth;
			String compareString = WorkShifts.formatDate(dateString, "yyyy-M-d",
					"yyyyMMdd");
			String startOfWeekString = WorkShifts.formatDate(
					WorkShifts.startOfWeek, "yyyy-MM-dd", "yyyyMMdd");
			// Dates earlier than WorkShifts.startOfWeek are refused. Both sides are compared as
			// yyyyMMdd integers, and the picker is reset to the date still shown on the button.
			if (Integer.parseInt(compareString) < Integer
					.parseInt(startOfWeekString)) {
				date = (Button) findViewById(R.id.date);
				view.updateDate(Integer.parseInt(WorkShifts.formatDate(
						date.getText().toString(), "EEEE, MMMM dd, yyyy",
						"yyyy")), (Integer.parseInt(WorkShifts.formatDate(date
						.getText().toString(), "EEEE, MMMM dd, yyyy", "M")) - 1), Integer
						.parseInt(WorkShifts.formatDate(date.getText()
								.toString(), "EEEE, MMMM dd, yyyy", "d")));
				WorkShifts.toast(EditShift.this,
						"You can't set a date in the past!");
			} else {
				date.setText(WorkShifts.formatDate(dateString, "yyyy-M-d",
						"EEEE, MMMM dd, yyyy"));
			}
		}
	};

	// Listener for when Start Time is set
	private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The hour and minute arrive unpadded, hence "k:m"; e.g. 13 and 7 give "13:7", shown
			// as "1:07 PM".
			startTime.setText(WorkShifts.formatDate(hourOfDay + ":" + minute,
					"k:m", "h:mm a"));
		}
	};

	// Listener for when End Time is set
	private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endTime.setText(WorkShifts.formatDate(hourOfDay + ":" + minute,
					"k:m", "h:mm a"));
		}
	};

	private class UpdateShift extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... info) {
			String newArea = info[1];
			String newDate = info[2];
			String newStartTime = info[3];
			String newEndTime = info[4];

			DBHelper.updateShift(Long.parseLong(info[0]), newArea, newDate,
					newStartTime, newEndTime);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			WorkShifts.toast(EditShift.this,
					"The shift was successfully updated!");
			// Update the widget
			updateWidget(EditShift.this);
			// Go back to previous activity
			finish();
		}
	}

	private class DeleteShift extends AsyncTask<Long, Void, Void> {
		private long shiftId;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Long... info) {
			shiftId = info[0];

			DBHelper.deleteShift(shiftId);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			WorkShifts.toast(EditShift.this,
					"The shift was successfully deleted!");
			updateWidget(EditShift.this);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DBHelper.close();
	}
}
