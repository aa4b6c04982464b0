/*
 * Builds the settings screen from the preferences resource and keeps the pay-period, pay-day and
 * pay-week lists enabled or disabled to match the showPayDays checkbox and the chosen payPeriod.
 * onCreate loads the resource, then calls initializeUI to set the starting enabled states, then
 * attaches change listeners. The iconNotification listener also shows or cancels the status-bar
 * icon. Each listener copies its new value into the SharedPreferences opened with a null name and
 * returns true, so the preference keeps its own value as well.
 */
package com.cybenia.workshifts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/* Preferences.java
 * 
 *  This class handles displaying the preferences/settings menu, and implementing all of what 
 *  it turns on and off.
 */
public class Preferences extends PreferenceActivity {

	private CheckBoxPreference iconNotification;
	/**
	 * These are held as fields so the change listeners can enable or disable the lists after
	 * onCreate has returned.
	 */
	private CheckBoxPreference showPayDays;
	private ListPreference payPeriod;
	private ListPreference payDay;
	private ListPreference payWeek;
	
	/**
	 * findPreference only finds entries after addPreferencesFromResource has loaded them, so this
	 * must run after that call.
	 */
	public void initializeUI() {
		// Set up the fields to enable and disable them if the "showPayDays" checkbox is checked or not
		showPayDays = (CheckBoxPreference)findPreference("showPayDays");
		payPeriod = (ListPreference)findPreference("payPeriod");
		payDay = (ListPreference)findPreference("payDay");
		payWeek = (ListPreference)findPreference("payWeek");

		// payPeriod is stored as a numeric string, and Integer.parseInt throws if it is not one.
		// Values other than 1 or 2 leave payWeek unchanged here.
		if(Integer.parseInt(payPeriod.getValue()) == 1) {
			payWeek.setEnabled(false);
		} else if(Integer.parseInt(payPeriod.getValue()) == 2) {
			payWeek.setEnabled(true);
		}
			
		// This block runs last: while showPayDays is checked payWeek is enabled for a payPeriod of
		// 2 only, and while unchecked all three are disabled.
		if ( showPayDays.isChecked() ) {
			payPeriod.setEnabled(true);
			payDay.setEnabled(true);
			payWeek.setEnabled(Integer.parseInt(payPeriod.getValue()) == 2);
		} else {
			payPeriod.setEnabled(false);
			payDay.setEnabled(false);
			payWeek.setEnabled(false);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        initializeUI();
        
        // Set up the checkbox to display the notification icon in the status bar or not
        iconNotification = (CheckBoxPreference)findPreference("iconNotification");
        iconNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the checkbox's new checked state, boxed as a Boolean.
				if ( (Boolean)newValue )
					WorkShifts.notifyIcon(Preferences.this);
				else
					WorkShifts.cancelIcon();
								
				// The value is also written to the store opened with a null name, so code that
				// reads that store sees the change.
				SharedPreferences settings = Preferences.this.getSharedPreferences((String) null, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("iconNotification", (Boolean)newValue);
				editor.commit();
				
				// Returning true accepts the change, so the checkbox saves and shows the new
				// state.
				return true;
			}
        });
        
        showPayDays = (CheckBoxPreference)findPreference("showPayDays");
        payPeriod = (ListPreference)findPreference("payPeriod");
        payDay = (ListPreference)findPreference("payDay");
        payWeek = (ListPreference)findPreference("payWeek");
		
        showPayDays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if ( (Boolean)newValue ) {
					payPeriod.setEnabled(true);
					payDay.setEnabled(true);
					// This reads payPeriod's current value: a payPeriod of 2 re-enables payWeek,
					// and a payPeriod of 1 keeps it disabled.
					payWeek.setEnabled(Integer.parseInt(payPeriod.getValue()) == 2);
				} else {
					payPeriod.setEnabled(false);
					payDay.setEnabled(false);
					payWeek.setEnabled(false);
				}
				
				SharedPreferences settings = Preferences.this.getSharedPreferences((String) null, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("showPayDays", (Boolean)newValue);
				editor.commit();
				
				return true;
			}
        });
		
        payPeriod.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is used instead of payPeriod.getValue() because the stored value does
				// not change until this listener returns true. For example, switching from 1 to 2
				// reads 2 here, while getValue() still gives 1.
				if(Integer.parseInt((String)newValue) == 1) {
					payWeek.setEnabled(false);
				} else if(Integer.parseInt((String)newValue) == 2) {
					payWeek.setEnabled(true);
				}
				
				SharedPreferences settings = Preferences.this.getSharedPreferences((String) null, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("payPeriod", (String)newValue);
				editor.commit();
				
				return true;
			}
        });
    }
}
