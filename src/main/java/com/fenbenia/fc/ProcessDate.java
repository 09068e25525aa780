/*
 * Converts between epoch milliseconds and the HTTP date forms. Parsing accepts three layouts: the
 * fixed-width 29-character RFC 1123 form, the RFC 850 form with a two-digit year, and the asctime
 * form. Formatting writes the RFC 1123 layout with a chosen separator between day, month and year.
 * Parsing and formatting share one GMT Calendar, one StringBuilder and the date fields, so an
 * instance serves one call at a time.
 */
package com.fenbenia.fc;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ProcessDate {

	/**
	 * Prints the cookie form for 10000 ms after the epoch: "Thu, 01-Jan-1970 00:00:10 GMT".
	 */
	public static void main( final String[] args ){
		ProcessDate p = new ProcessDate() ;
		
		System.out.println(p.dateToOldCookieGmt(10000));
	}
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	
	private final StringBuilder tempStr ;
	private final Calendar calendar;
	/**
	 * Maps three-letter English month names to the zero-based months that Calendar expects. An
	 * unknown name gives null, whose unboxing throws and lands in the catch below.
	 */
	private static Map<String, Integer> monthMap ;
	
	static {
		monthMap = new HashMap<String, Integer>();
		monthMap.put("Jan", 0);
		monthMap.put("Feb", 1);
		monthMap.put("Mar", 2);
		monthMap.put("Apr", 3);
		monthMap.put("May", 4);
		monthMap.put("Jun", 5);
		monthMap.put("Jul", 6);
		monthMap.put("Aug", 7);
		monthMap.put("Sep", 8);
		monthMap.put("Oct", 9);
		monthMap.put("Nov", 10);
		monthMap.put("Dec", 11);
		monthMap=Collections.unmodifiableMap(monthMap) ;
	}
	private static final String weekDay[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	private static final String monthName[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};;

	
	public ProcessDate() {
		tempStr = new StringBuilder();
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * Chooses the layout by length 29 first, then by the presence of "GMT", and otherwise assumes
	 * asctime.
	 */
	public long StrGmtToDate(String sGMT) {

		this.tempStr.delete(0, this.tempStr.length());
		this.tempStr.append(sGMT);
		
		try {
			if (sGMT.length()==29){
				
				//RFC1123の時間 の場合 Sun, 06 Nov 1994 08:49:37 GMT をDateに変換する
				//          1         2         3
				//01234567890123456789012345678
				//Sun, 06 Nov 1994 08:49:37 GMT

				this.day = Integer.parseInt(this.tempStr.substring(5,7));
				this.month = monthMap.get(this.tempStr.substring(8, 11));
				this.year = Integer.parseInt(this.tempStr.substring(12,16));

				this.hour = Integer.parseInt(this.tempStr.substring(17,19));
				this.minute = Integer.parseInt(this.tempStr.substring(20,22));
				this.second = Integer.parseInt(this.tempStr.substring(23,25));

			}else if( (sGMT.lastIndexOf("GMT")!=-1) ){
				//RFC850の時間 の場合 Sunday, 06-Nov-94 08:49:37 GMT をDateに変換する
				//          1         2         3         4         5  
				//01234567890123456789012345678901234567890123456789
				//Sunday, 06-Nov-94 08:49:37 GMT

				this.tempStr.delete(0, tempStr.indexOf(",")+2);

				// Deleting through ", " leaves "06-Nov-94 08:49:37 GMT", so the offsets count from
				// the day.
				this.day = Integer.parseInt(this.tempStr.substring(0,2));
				this.month = monthMap.get(this.tempStr.substring(3,6));
				this.year = Integer.parseInt(this.tempStr.substring(7,9));
				// Two-digit years are split at 30: 94 gives 1994, while 30 gives 2030.
				if (this.year>30){ //30よりも大きい場合、19XX年と解釈
					this.year+=1900;
				}else{
					this.year+=2000;
				}
				this.hour = Integer.parseInt(this.tempStr.substring(10,12));
				this.minute = Integer.parseInt(this.tempStr.substring(13,15));
				this.second = Integer.parseInt(this.tempStr.substring(16,18));
			}else{
				//ANSI C's asctime() の時間 の場合  Sun Nov  6 08:49:37 1994 をDateに変換する
				//          1         2         3         
				//012345678901234567890123456789
				//Sun Nov  6 08:49:37 1994

				this.day = Integer.parseInt(this.tempStr.substring(8,10).trim());
				// The offsets follow "Sun Nov  6 08:49:37 1994". The day there is padded with a
				// space, which is why it is trimmed above.
				this.month = monthMap.get(this.tempStr.substring(4, 7));
				this.year = Integer.parseInt(this.tempStr.substring(20,24));

				this.hour = Integer.parseInt(this.tempStr.substring(11,13));
				this.minute = Integer.parseInt(this.tempStr.substring(14,16));
				this.second = Integer.parseInt(this.tempStr.substring(17,19));
			}
			this.calendar.set(this.year,this.month,this.day,this.hour,this.minute,this.second);
			// Milliseconds are set to 999, so the result falls at the end of the parsed second.
			this.calendar.set(Calendar.MILLISECOND ,999) ;  
			
			return this.calendar.getTime().getTime();
		} catch (Exception e) {
			// Bad numbers, short strings and unknown months all return 0, so 0 also means the
			// input could not be parsed.
			return 0;
		}
	}
	
	/**
	 * Copies the builder out as a new String, for example "Sun, 06 Nov 1994 08:49:37 GMT".
	 */
	public String dateToStrGmt(final long time) {
		this.dateToStrGmt(time, ' ');
		return this.tempStr.toString() ;
	}
	
	/**
	 * Uses '-' as the separator, for example "Sun, 06-Nov-1994 08:49:37 GMT".
	 */
	public String dateToOldCookieGmt(final long time) {
		this.dateToStrGmt(time, '-');
		return this.tempStr.toString() ;
	}
	
	private void dateToStrGmt(final long time, final char setChar) {
//		時刻を Sun, 06 Nov 1994 08:49:37 GMT 形式の文字列に変換する（日・月・年の区切りはsetChar）
		
		this.calendar.setTimeInMillis(time) ;
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so one is subtracted to index weekDay.
		this.tempStr.delete(0, this.tempStr.length());

//		1         2         3
//		01234567890123456789012345678
//		Sun, 06 Nov 1994 08:49:37 GMT
		
		this.tempStr.append(weekDay[this.calendar.get(java.util.Calendar.DAY_OF_WEEK)-1]).append(", ");
		
		day = calendar.get(Calendar.DATE);
		// Fields below 10 get a leading zero to keep the two-digit width.
		if (day<10){this.tempStr.append('0');}
		this.tempStr.append(day).append(setChar);
		
		this.tempStr.append(monthName[this.calendar.get(Calendar.MONTH)]).append(setChar);
		// The year is written without padding.
		this.tempStr.append(this.calendar.get(Calendar.YEAR)).append(' ');
		
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour<10){this.tempStr.append('0');}
		this.tempStr.append(hour).append(':');
		
		minute = calendar.get(Calendar.MINUTE);
		if (minute<10){this.tempStr.append('0');}
		this.tempStr.append(minute).append(':');
		
		second = calendar.get(Calendar.SECOND);
		if (second<10){this.tempStr.append('0');}
		this.tempStr.append(second).append(" GMT");			
		
	}
	

}
