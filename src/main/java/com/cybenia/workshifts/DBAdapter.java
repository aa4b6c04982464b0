package com.cybenia.workshifts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the single "shifts" table. open() must be called before any query, because db stays null
 * until then.
 */
public class DBAdapter {
	// Database info
	private static final String DATABASE_NAME = "WorkShifts";
	// Table names
	private static final String SHIFTS_TABLE = "shifts";
	
	// Database creation strings
	private static final String SHIFTS_CREATE = 
		"CREATE TABLE "+SHIFTS_TABLE+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+"area TEXT NOT NULL, date TEXT NOT NULL, startTime TEXT NOT NULL, endTime TEXT NOT NULL)";
	/**
	 * Raising this runs onUpgrade, which drops every stored shift.
	 */
	private static final int DATABASE_VERSION = 1;
       
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    private final Context context;


	public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
	
    private static class DatabaseHelper extends SQLiteOpenHelper{
    	public DatabaseHelper(Context context){
    		super(context, DATABASE_NAME, null, DATABASE_VERSION);
    	}
		@Override
		public void onCreate(SQLiteDatabase db) {
			 // Create the shifts table
	        db.execSQL(SHIFTS_CREATE);
		
		}
  
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop the table
            db.execSQL("DROP TABLE IF EXISTS shifts");
            // Recreate the database
            onCreate(db);
		}
       
    }    
    
    // opens the database   
    public DBAdapter open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    // closes the database    
    public void close() 
    {
        DBHelper.close();
    }
    
    // Inserts a shift
    public long insertShift(String area, String date, String startTime, String endTime) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("area", area);
        initialValues.put("date", date);
        initialValues.put("startTime", startTime);
        initialValues.put("endTime", endTime);
        return db.insert("shifts", null, initialValues);
    }

    // Deletes a shift
    public boolean deleteShift(long rowId) 
    {
        return db.delete("shifts", "_id=" + rowId, null) > 0;
    }
    
    // Deletes shifts before a certain date
    public boolean deleteShifts(String date)
    {
    	// Dates are stored as "yyyy-MM-dd", so comparing them as text orders them by date.
    	return db.delete("shifts", "date<?", new String[]{date}) > 0;
    }

    // Get all shifts on a given date
    public Cursor getShifts(String date)
    {
        return db.rawQuery("SELECT _id, area, date, startTime, endTime FROM shifts WHERE date=? ORDER BY startTime ASC", new String[]{date});
        
    }
    
    // Get the next shift from the given date and time onward
    public Cursor getNextShift(String today, String rightNow)
    {
    	// AND binds tighter than OR, so this reads (today and not yet started) OR any later date.
    	// Ordering with LIMIT 0,1 returns the single earliest match.
    	return db.rawQuery("SELECT _id, area, date, startTime, endTime FROM shifts WHERE date=? AND startTime>=? OR date>? ORDER BY date, startTime ASC LIMIT 0,1",
    			new String[]{today, rightNow, today});
    }
    
    // This is for looking at a shift in more detail
    public Cursor getShift(long rowId)
    {
        Cursor mCursor =
                db.rawQuery("SELECT _id, area, date, startTime, endTime FROM shifts WHERE _id="+rowId, null);
        // The cursor is already positioned on the row, so callers can read it directly. It is
        // empty if the id does not exist.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }
    
    // Finds shifts on the same date whose times overlap the given times, excluding the given shift
    public Cursor overlapShift(long rowId, String date, String startTime, String endTime)
    {
    	// The four OR groups match an existing shift that covers the new one, starts inside it,
    	// lies within it, or ends inside it. The strict < and > let shifts meet end to start, so
    	// back-to-back shifts are allowed. Comparing times as text works because "HH:mm" starts
    	// and "kk:mm" ends are fixed width.
    	return db.rawQuery("SELECT _id, area, date, startTime, endTime FROM shifts WHERE date=? AND startTime<=?"+
    			" AND endTime>=? AND _id!="+rowId+" OR date=? AND startTime>=?"+
    			" AND endTime>=? AND startTime<? AND _id!="+rowId+" OR date=? AND startTime>=?"+
    			" AND endTime<=? AND _id!="+rowId+" OR date=? AND startTime<=?"+
    			" AND endTime<=? AND endTime>? AND _id!="+rowId+" ORDER BY date, startTime ASC",
    			new String[]{date, startTime, endTime,
    					date, startTime, endTime, endTime,
    					date, startTime, endTime,
    					date, startTime, endTime, startTime});
    	
    }

    public boolean updateShift(long rowId, String area, String date, String startTime, String endTime)
    {
    	ContentValues args = new ContentValues();
        args.put("area", area);
        args.put("date", date);
        args.put("startTime", startTime);
        args.put("endTime", endTime);
        return db.update("shifts", args, "_id=" + rowId, null) > 0;
    }
}
