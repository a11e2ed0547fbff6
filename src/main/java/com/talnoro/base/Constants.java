/*
 * Shared constants. They cover session key names used by Login, Base and the interceptors; Java
 * date patterns and SQL fragments that format columns as text; numeric animal state and event
 * codes; chart colours; and the day count behind the login window. Everything is static and final,
 * so callers read the values and never change them.
 */
package com.talnoro.base;

public class Constants 
{
	public final static int BASIC_VARCHAR_LENGTH = 250;
	public final static int BASIC_VARCHAR_LONG_LENGTH = 4090;
	
	/**
	 * Each key's string is the literal session map key, so a changed value no longer finds entries
	 * stored under the old one.
	 */
	public final static String User = "User";
	public final static String Research = "Research";
	public final static String UserCategory = "UserCategory";
	public final static String UserLaboratory = "UserLaboratory";
	public final static String UserLevel = "UserLevel";
	public final static String Task = "Task";
	public final static String MenuPage = "MenuPage";
		
	public final static String Yes = "Yes";
	public final static String No = "No";
	
	/**
	 * SQL text for the current time, meant to be embedded in a query rather than run in Java.
	 */
	public final static String getdate = "now()";
	
	public final static String TIME_FORMAT     = "HH:mm";
	public final static String DATE_FORMAT     = "yyyy-MM-dd";
	public final static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
	public final static String DATE_FORMAT_XLS = "MM/dd/yyyy";
	public final static String START_TIME = " 10:00";
	public final static String DECIMAL_FORMAT = "0.##E0";
	
	/**
	 * These fragments use table aliases such as ul, an and i, so the query they are pasted into
	 * must define the same alias.
	 */
	public final static String ulcdate = "to_char(ul.cdate,'YYYY-MM-DD HH24:MI')";
	public final static String actiondate_date = "to_char(an.actiondate,'YYYY-MM-DD')";
	public final static String actiondate = "to_char(an.actiondate,'YYYY-MM-DD HH24:MI')";
	public final static String actiondate1 = "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')";
	public final static String actiondate2 = "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')";
	public final static String actiondate3 = "to_char(an3.actiondate,'YYYY-MM-DD HH24:MI')";
	public final static String expiration = "to_char(i.expiration,'YYYY-MM-DD')";
	public final static String duedate = "to_char(wr.expiration,'YYYY-MM-DD')";
	public final static String date_of_birth = "to_char(a.date_of_birth,'YYYY-MM-DD')";
	public final static String date_of_death = "to_char(a.date_of_death,'YYYY-MM-DD')";
	public final static String transfer_date = "to_char(t.transfer_date,'YYYY-MM-DD')";
	public final static String event_date = "to_char(e.event_date,'YYYY-MM-DD')";
	public final static String mdate_of_birth = "to_char(m.date_of_birth,'YYYY-MM-DD')";
	public final static String fdate_of_birth = "to_char(f.date_of_birth,'YYYY-MM-DD')";
	public final static String e_start_date = "to_char(ex.start_date,'YYYY-MM-DD')";
	public final static String e_end_date = "to_char(ex.end_date,'YYYY-MM-DD')";
	public final static String notification = "to_char(nt.actiondate,'YYYY-MM-DD HH24:MI')";
	/**
	 * Holds the SQL function name, to be concatenated into queries.
	 */
	public final static String ifnull = "coalesce"; 

	/**
	 * A bind placeholder; the bound string must match YYYY-MM-DD for to_timestamp to parse it.
	 */
	public final static String paramTimestamp = "to_timestamp(?,'YYYY-MM-DD')";
	
	public final static String True = "true";
	public final static String False = "false";
	
	/**
	 * State codes run from 1 to 5.
	 */
	public static final int AnimalSTATE_Stock = 1;
	public static final int AnimalSTATE_Breeding = 2;
	public static final int AnimalSTATE_Pregnancy = 3;
	public static final int AnimalSTATE_Nursing = 4;
	public static final int AnimalSTATE_Dead = 5;
	
	/**
	 * Event codes run from 1 to 9.
	 */
	public static final int AnimalEVENT_NewRecord  = 1; 
	public static final int AnimalEVENT_Pregnancy  = 2;
	public static final int AnimalEVENT_MoveToStock  = 3;
	public static final int AnimalEVENT_Transfer  = 4;
	public static final int AnimalEVENT_Delivery  = 5;
	public static final int AnimalEVENT_PregnancyTermination = 6;
	public static final int AnimalEVENT_Breed = 7;
	public static final int AnimalEVENT_WeanALitter = 8;
	public static final int AnimalEVENT_Death = 9;
	
/**
 * Twenty-five hex RGB strings.
 */
public static final String[] GraphsColors = new String[] 
	 {"#FF0000","#1870AD","#FFD700","#044c29","#DD1E2F",
	  "#9932CC", "#06A2CB", "#FFD700", "#218559","#FF0000", 
	  "#0000FF", "#00FF00", "#FF7F50", "#008B8B", "#FF1493",  
	  "#6495ED", "#FF00FF", "#FF4500", "#EBB035", "#4169E1",
	  "#5F9EA0", "#FF6347", "#1870AD", "#DC143C", "#167f39"}; 

/**
 * Login.ccl subtracts the whole days since the earliest login record from this count, and at zero
 * or below returns "expired".
 */
public final static int EXPIRED = 60;
/**
 * Unlike the other session keys, this one contains a space; Login writes it and Base.getDaysLeft
 * reads it.
 */
public final static String DaysLeft = "Days Left";	
}
