/*
 * Holds process-wide static state for the app, and its onCreate turns on Umeng analytics debug
 * mode at start-up. getRequestQueue builds one Volley queue from the first context it gets, and
 * getPrefer caches one private SharedPreferences file in the same way. The class also keeps the
 * bound user, the session id, two flags that activities set to ask the home screen to refresh, a
 * cached midnight calendar for the current day and a shared date formatter. All of it lives as
 * long as the process, and any caller can read or replace it through the static accessors.
 */
package com.nordenia.superseller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nordenia.superseller.to.UserTO;
import com.nordenia.superseller.vo.ChoiceTagVO;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Global extends Application {
	
	/**
	 * Monitor that getRequestQueue synchronizes on while it builds the Volley queue.
	 */
	public static Object lock = new Object();
	public static TelephonyManager tm;

	private static boolean isRefreshHomeActivity;

	private static boolean isRefreshHomeActivityAndChangeSort=false;


	public static boolean isIsRefreshHomeActivityAndChangeSort() {
	    return isRefreshHomeActivityAndChangeSort;
	}


	public static void setIsRefreshHomeActivityAndChangeSort(boolean isRefreshHomeActivityAndChangeSort) {
	    Global.isRefreshHomeActivityAndChangeSort = isRefreshHomeActivityAndChangeSort;
	}


	private static ChoiceTagVO choiceTagVO;

	private static SharedPreferences prefer;
	public  static  RequestQueue requestQueue;

	public  static ChoiceTagVO getChoiceTagVO() {
	    return choiceTagVO;
	}


	public static  void setChoiceTagVO(ChoiceTagVO choiceTagVO) {
	    Global.choiceTagVO = choiceTagVO;
	}

	/**
	 * Only the first call's context builds the queue, and later contexts are ignored. The second
	 * null check inside the lock matters: a thread that waited on the lock finds the queue the
	 * first thread built and returns it, so a second queue is not created.
	 */
	public  static  RequestQueue getRequestQueue(Context context) {
		 if(requestQueue==null){
			 synchronized(lock){
				   if(requestQueue==null){
					   requestQueue = Volley.newRequestQueue(context);
				   }
			 }
		}
		return requestQueue;
	}


	public  static boolean isRefreshHomeActivity() {
	    return isRefreshHomeActivity;
	}


	public  static  void setRefreshHomeActivity(boolean isRefreshHomeActivity) {
	    Global.isRefreshHomeActivity = isRefreshHomeActivity;
	}


	/**
	 * The first context opens the private preferences file under a fixed name, and later calls
	 * return that cached object whatever ctx they pass. BaseActivity's backup and restore tasks
	 * open the same file themselves and store it here through setPrefer.
	 */
	public static SharedPreferences getPrefer(Context ctx) {
		if (prefer == null) {
			prefer = ctx.getSharedPreferences("super_seller_shared_prefer", Context.MODE_PRIVATE);
		}
		return prefer;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Debug mode is switched on once, when the process starts, and it applies to every screen.
		MobclickAgent.setDebugMode( true );
	}

	public static void setPrefer(SharedPreferences prefer) {
		Global.prefer = prefer;
	}

	private static boolean isInit;

	private static UserTO user;

	private static String sessionId;

	private static GregorianCalendar todayCalendar;

	/** The real day of the year on which todayCalendar was set; on another day it is set afresh. */
	private static int todayCalendarDay;

	/**
	 * Produces a four-digit year, a two-digit month and a two-digit day joined by hyphens.
	 * formatDate uses it, and setDateFormater can replace it.
	 */
	private static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public static boolean isInit() {
		return isInit;
	}

	public static void setInit(boolean isInit) {
		Global.isInit = isInit;
	}

	public static UserTO getBindedUser() {
		return user;
	}

	public static void setUser(UserTO user) {
		Global.user = user;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		Global.sessionId = sessionId;
	}

	public static void clearSession() {
		sessionId = null;
	}
	
	/**
	 * The calendar is rebuilt on first use or when the real day of the year differs from the
	 * stored one. For example, a call at 14:30 on day 45 returns day 45 at 00:00:00.000, and the
	 * first call on day 46 builds a new one. A clone is returned so that a caller who adds days to
	 * its copy does not move the cached value.
	 */
	public static GregorianCalendar getTodayCalendar() {
		if (todayCalendar == null || new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR) != todayCalendarDay) {
			todayCalendar = new GregorianCalendar();
			todayCalendarDay = todayCalendar.get(GregorianCalendar.DAY_OF_YEAR);
			todayCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
			todayCalendar.set(GregorianCalendar.MINUTE, 0);
			todayCalendar.set(GregorianCalendar.SECOND, 0);
			todayCalendar.set(GregorianCalendar.MILLISECOND, 0);
		}
		return (GregorianCalendar) todayCalendar.clone();
	}
	
	public static String formatDate(Date date) {
		return dateFormater.format(date);
	}

	/**
	 * Stores the current real day rather than the day of the calendar passed in. The supplied
	 * calendar is therefore returned by getTodayCalendar until the device's day of the year
	 * changes, whatever date that calendar holds.
	 */
	public static void setTodayCalendar(GregorianCalendar todayCalendar) {
		Global.todayCalendar = todayCalendar;
		todayCalendarDay = new GregorianCalendar().get(GregorianCalendar.DAY_OF_YEAR);
	}

	public static void setDateFormater(SimpleDateFormat dateFormater) {
		Global.dateFormater = dateFormater;
	}

	public static SimpleDateFormat getDateFormater() {
		return dateFormater;
	}
}
