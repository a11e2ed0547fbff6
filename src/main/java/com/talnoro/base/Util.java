/*
 * Static helpers for truncating text, converting dates in yyyy-MM-dd or MM/dd/yyyy form, adding
 * days, parsing strings leniently to long, and computing MD5 digests.
 */
package com.talnoro.base;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/* utility functions */

public class Util {
	
	public static String setStringLength(String value, int size){
		// Example: "abcdef" with size 3 gives "abc...", so the result can be three characters
		// longer than size.
		if (value.length() > size ) value = value.substring(0, size)+"...";
		return value;
	}
	
	public static String setSimpleDateFormat(Date dateVal){
		return new SimpleDateFormat("yyyy-MM-dd").format(dateVal);
	}
	
	public static Date setSimpleDateFormat(String dateVal) throws Exception{
		return new SimpleDateFormat("yyyy-MM-dd").parse(dateVal);
	}

	public static Date setSimpleDateFormat_XLS(String dateVal) throws Exception{
		return new SimpleDateFormat("MM/dd/yyyy").parse(dateVal);
	}
	
	public static Date incrementDate(Date inputDate, int days) {
		Calendar c = new GregorianCalendar();
		c.setTime(inputDate);
		// A negative days value moves backwards, and Calendar carries over month and year
		// boundaries.
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
	
	public static Long getLongValue(String str) {
		Long value;
		// null and the empty string both map to 0 rather than failing.
		if (str==null || str.equals(""))
			return 0L;

		try{
			// BigDecimal accepts decimals and exponents, and longValue drops the fraction: "12.9"
			// gives 12.
			value=new BigDecimal(str.trim()).longValue();
		}catch(Exception e){
			try{
				value=Long.valueOf(str);
			}catch(Exception ee){
				value=(Character.getNumericValue(str.charAt(0)))-9L;
			}
		}
		return value;
	}


	
	public static byte[] md5(String str){
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			// The string is encoded as UTF-8 before hashing, and the digest is 16 bytes.
			algorithm.update(str.getBytes("UTF8"));
			return algorithm.digest();
		}catch(Exception e){
			e.printStackTrace();
			return str.getBytes();
		}

	}	
	
}
