/*
 * Holds app-wide static settings and formatting helpers. initEnvironment records the
 * external-storage root and reads the system's date order and 12/24-hour choice. Until it runs,
 * the helpers use yyyy/MM/dd and the 12-hour clock. The date and time helpers all format according
 * to these fields. The alert-dialog overloads resolve resource ids into strings and all end in the
 * single string-based version.
 */
package com.galnelix.escan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.DateFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Common {
	private static final int DATE_FORMAT_YEAR_MONTH_DAY = 0;
	private static final int DATE_FORMAT_MONTH_DAY_YEAR = 1;
	private static final int DATE_FORMAT_DAY_MONTH_YEAR = 2;

	/**
	 * External storage root with a trailing slash, set by initEnvironment; createFolderUnderSDCard
	 * prefixes it to folder names.
	 */
	public static String g_strSD;
	
	public static boolean m_fTime24 = false;				// 24 hour format
	public static int m_iDateFormat = DATE_FORMAT_YEAR_MONTH_DAY;
	public static String m_strDateFormat = "yyyy/MM/dd";
	
	private static void getSystemDefaults(Context context) {
		char[] arDate = android.text.format.DateFormat.getDateFormatOrder(context);
		m_fTime24 = android.text.format.DateFormat.is24HourFormat(context);
		// getDateFormatOrder gives the field order as characters. For example, {'M','d','y'}
		// selects month-day-year and {'d','M','y'} selects day-month-year. Any other order,
		// year-first included, falls back to yyyy/MM/dd.
		if (arDate[2] == 'y' && arDate[0] == 'M' && arDate[1] == 'd') {
			m_iDateFormat = DATE_FORMAT_MONTH_DAY_YEAR;
			m_strDateFormat = "MM/dd/yyyy";
		} else if (arDate[2] == 'y' && arDate[1] == 'M' && arDate[0] == 'd') {
			m_iDateFormat = DATE_FORMAT_DAY_MONTH_YEAR;
			m_strDateFormat = "dd/MM/yyyy";
		} else {
			m_iDateFormat = DATE_FORMAT_YEAR_MONTH_DAY;
			m_strDateFormat = "yyyy/MM/dd";
		}
	}

	/**
	 * Maps a 0-23 hour onto the 12-hour dial: 0 becomes 12, 12 stays 12, and 13 becomes 1.
	 */
	private static int timeTo12Format(int iHour, String strAmPm) {
		if (iHour >= 12) {
			iHour -= 12;
		}
		if (iHour == 0) {
			iHour = 12;
		}
		return iHour;
	}
    
	/**
	 * The storage path is set first, then the locale defaults, then SystemInfo.InitEnvironment.
	 */
	public static void initEnvironment(Activity context) {
		g_strSD = Environment.getExternalStorageDirectory().getPath() + "/";
        getSystemDefaults(context);
        SystemInfo.InitEnvironment(context);
	}
	
	private static String getTimeString(Calendar c, boolean fSecond) {
		int iHour, iMin, iSec;
		
		if (m_fTime24) {
	        iHour = c.get(Calendar.HOUR_OF_DAY);
		} else {
	        iHour = timeTo12Format(c.get(Calendar.HOUR_OF_DAY), null);
		}
        iMin = c.get(Calendar.MINUTE);
        iSec = c.get(Calendar.SECOND);
        
        String str;
        
        str = iHour + ":" + iMin;
        if (fSecond) {
        	str += ":" + iSec;
        }
        
        // The AM/PM suffix is added only in 12-hour mode, and it is taken from Calendar.AM_PM
        // rather than from the hour.
        if (!m_fTime24) {
        	if (c.get(Calendar.AM_PM) == Calendar.AM) {
        		str += " AM";
        	} else {
        		str += " PM";
        	}
        }

        return str;
	}
	
	/**
	 * Returns true when the folder already exists or mkdir succeeds. mkdir creates only the last
	 * path level, so the parent must already exist.
	 */
	public static boolean createFolderUnderSDCard(String strFolder) {
		boolean fRet = true;
		File folder = new File(g_strSD + strFolder);
		if (!folder.exists()) {
			fRet = folder.mkdir();
		}
		return fRet;
	}
	
	public static void sleep(int iMs) {
		SystemClock.sleep(iMs);
	}
	
    public static String getDateString( Date date) {
	    // A new formatter is built on each call from the pattern chosen in getSystemDefaults.
	    SimpleDateFormat df = new SimpleDateFormat(m_strDateFormat);
	    return df.format(date);
    }
	
	/**
	 * Fields are zero-padded and the month is printed as passed. For example, month 3 and day 7 in
	 * day-month-year order give "07/03/" followed by the four-digit year.
	 */
	public static String getDateString(int iYear, int iMonth, int iDay) {
		String str;
		if (m_iDateFormat == DATE_FORMAT_MONTH_DAY_YEAR) {
			str = String.format("%02d/%02d/%04d", iMonth, iDay, iYear);
		} else if (m_iDateFormat == DATE_FORMAT_DAY_MONTH_YEAR) {
			str = String.format("%02d/%02d/%04d", iDay, iMonth, iYear);
		} else {
			str = String.format("%04d/%02d/%02d", iYear, iMonth, iDay);
		}
		return str;
	}
	
	public static String getDateString(long ms) {
		return getDateString(new Date( ms));
	}
	
	public static String getTimeString(int iHour, int iMin, int iSec) {
		String str;
		if (m_fTime24) {
			str = String.format("%02d:%02d:%02d", iHour, iMin, iSec);
		} else {
			// In 12-hour mode, hour 0 prints as "12 … AM", hour 12 as "12 … PM", and hour 15 as
			// "03 … PM".
			String strAmPm = iHour >= 12 ? "PM" : "AM";
			str = String.format("%02d:%02d:%02d %s", timeTo12Format(iHour, strAmPm), iMin, iSec, strAmPm);
		}
		return str;
	}
	
	public static String getTimeString(int iHour, int iMin) {
		String str;
		if (m_fTime24) {
			str = String.format("%02d:%02d", iHour, iMin);
		} else {
			String strAmPm = iHour >= 12 ? "PM" : "AM";
			str = String.format("%02d:%02d %s", timeTo12Format(iHour, strAmPm), iMin, strAmPm);
		}
		return str;
	}
	
	public static String getTimeString(long ms, boolean fSecond) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return getTimeString(c, fSecond);
	}
	
	public static String getTimeString(Date date, boolean fSecond) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return getTimeString(c, fSecond);
	}
	
	public static void showAlertDialog(String title, String error, Context context) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    // A null or empty title falls back to the error title resource. The close button only
	    // cancels the dialog.
	    if (title != null && title.length() != 0) {
	    	builder.setTitle(title);
	    } else {
	    	builder.setTitle(R.string.titleError);
	    }
	    builder.setIcon(R.drawable.caveat);
		builder.setMessage(error).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void showAlertDialog(String title, int idError, Context context) {
		showAlertDialog(title, context.getString(idError), context);
	}
	
	public static void showAlertDialog(int idError, Context context) {
		showAlertDialog(null, idError, context);
	}
	
	public static void showAlertDialog(int idTitle, int idError, Context context) {
		showAlertDialog(context.getString(idTitle), idError, context);
	}
	
	public static void showAlertDialog(String strError, Context context) {
		showAlertDialog(null, strError, context);
	}
}
