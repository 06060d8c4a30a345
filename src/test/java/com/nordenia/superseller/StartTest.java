/*
 * Robolectric tests that follow the app from its launcher entry. The stored lock code decides
 * whether the splash opens home or the lock screen. The tests also cover the two daily alarms, the
 * lock and safe-password screens, a database upgrade from schema 305 to 308, and lunar/solar date
 * conversion. runSplash is the shared entry: it starts the launcher activity, runs the main looper
 * forward and returns the intent the splash started, which each test then uses to build the next
 * activity. The prefs a test commits before calling runSplash pick the path, since the splash
 * reads them when it starts.
 */
package com.nordenia.superseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.superseller.activity.MainActivity;
import com.nordenia.superseller.activity.PasswordActivity;
import com.nordenia.superseller.activity.PasswordSafeActivity;
import com.nordenia.superseller.activity.SplashActivity;
import com.nordenia.superseller.dao.DBHelper;
import com.nordenia.superseller.utils.CalendarUtils;
import com.nordenia.superseller.vo.TeamVO;

/** The start-up path, the lock screen and the safe password; the lunar calendar they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Robolectric's application for the running test; its prefs, database and started-activity
	 * queue are what the assertions read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the launcher entry, waits out the splash and returns the intent it hands on. */
	private Intent runSplash() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		// The main looper is paused under Robolectric, so tasks the splash posts with a delay run
		// only when the clock is moved; two seconds covers its hand-off, and without this the next
		// line would find no started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this one.
		return shadowOf(app).getNextStartedActivity();
	}

	private void press(Activity activity, String ids) {
		for (char c : ids.toCharArray()) {
			// Each character becomes the id name "btn_0" plus that character, e.g. '5' looks up
			// btn_05; every character passed must have such a button in the layout or findViewById
			// yields null.
			int id = activity.getResources().getIdentifier("btn_0" + c, "id", app.getPackageName());
			activity.findViewById(id).performClick();
		}
	}

	private String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.text_title)).getText().toString();
	}

	@Test
	public void splashArmsDailyAlarmsAndOpensHomeWithTeams() {
		// With no app_secret in the prefs the splash names MainActivity as an explicit component.
		Intent next = runSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Exactly two alarms, each repeating daily and each firing at 9 or 12 o'clock local time
		// with the timer-task broadcast.
		assertEquals(2, alarms.size());
		for (ScheduledAlarm alarm : alarms) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			assertTrue(at.get(Calendar.HOUR_OF_DAY) == 9 || at.get(Calendar.HOUR_OF_DAY) == 12);
			assertEquals("com.nordenia.superseller.BROADCAST.TIMER_TASK", shadowOf(alarm.operation).getSavedIntent().getAction());
		}

		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Lets the home screen's posted work run before its team list is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView teams = (ListView) home.findViewById(R.id.list_team);
		// the synthetic "all" row plus the seeded teams, the success team among them
		assertTrue(teams.getAdapter().getCount() > 2);
		boolean success = false;
		for (int i = 0; i < teams.getAdapter().getCount(); i++) {
			// The |= keeps the flag set once any row, the "all" row included, carries the success
			// team's name.
			success |= app.getString(R.string.team_successful).equals(((TeamVO) teams.getAdapter().getItem(i)).name);
		}
		assertTrue(success);
	}

	@Test
	public void lockScreenRefusesWrongCodeAndOpensHomeOnRightCode() {
		// commit writes synchronously, so the splash sees the lock code when it starts.
		TestApp.prefs(app).edit().putString("app_secret", "123456").commit();
		Intent next = runSplash();
		// With a lock code set, the splash starts the lock screen by action rather than by
		// component.
		assertEquals("com.nordenia.superseller.PASSWORD", next.getAction());

		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
		// Six wrong digits set the retry message as the title and start nothing.
		press(lock, "111111");
		assertEquals(app.getString(R.string.message_error_password_again), title(lock));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Moves the clock on one second before the second entry so the lock's posted work after a
		// wrong code has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		press(lock, "123456");
		// The right code starts home by its action; after the looper runs, the lock screen is
		// finishing.
		assertEquals("com.nordenia.superseller.HOME", shadowOf(app).getNextStartedActivity().getAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void safePasswordClearsTheLockAndRestartsTheSplash() {
		// Both the lock code and an 18-character safe password are stored.
		TestApp.prefs(app).edit().putString("app_secret", "123456").putString("app_secret_safe", "11010119900101123x").commit();
		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, runSplash()).setup().get();
		lock.findViewById(R.id.btn_forget).performClick();
		Intent forget = shadowOf(app).getNextStartedActivity();
		assertEquals("com.nordenia.superseller.PASSWORD.SAFE", forget.getAction());

		PasswordSafeActivity safe = Robolectric.buildActivity(PasswordSafeActivity.class, forget).setup().get();
		// Three digits are refused with the card-number error, and the lock code is left as it
		// was.
		press(safe, "999");
		safe.findViewById(R.id.btn_confirm).performClick();
		assertEquals(app.getString(R.string.error_card_num_error), title(safe));
		assertEquals("123456", TestApp.prefs(app).getString("app_secret", ""));

		// Seventeen digits plus the x key make up the stored 18 characters; confirming removes
		// both keys and restarts the splash.
		press(safe, "11010119900101123");
		safe.findViewById(R.id.btn_x).performClick();
		safe.findViewById(R.id.btn_confirm).performClick();
		assertFalse(TestApp.prefs(app).contains("app_secret"));
		assertFalse(TestApp.prefs(app).contains("app_secret_safe"));
		assertEquals("com.nordenia.superseller.SPLASH", shadowOf(app).getNextStartedActivity().getAction());
		// with the lock gone the splash goes straight home
		assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
	}

	/** Upgrading a 305 database keeps the newest copy of each duplicated log before the unique log index is made. */
	@Test
	public void upgradeFrom305KeepsNewestCopyOfEachLog() {
		// DBHelper builds the current schema; the next steps bring the database back to the 305
		// shape before the upgrade runs.
		DBHelper h = new DBHelper(app);
		SQLiteDatabase db = h.getWritableDatabase();
		db.execSQL("DROP INDEX unique_index_log"); // as in 305: no unique log index, no COL_EXECUTED
		db.execSQL("DROP TABLE TAB_TIMER_TASK");
		db.execSQL("CREATE TABLE TAB_TIMER_TASK (COL_ID INTEGER)");
		// Rows 1 to 3 share time 1000 and team 4, so they are duplicates of each other; row 4 with
		// time 2000 is unique.
		long[][] rows = { { 1, 1000 }, { 2, 1000 }, { 3, 1000 }, { 4, 2000 } }; // id, time
		for (long[] r : rows)
			db.execSQL("INSERT INTO TAB_LOG (COL_ID, COL_MILL_TIME, COL_TEAM_CODE) VALUES (?, ?, 4)", new Object[] { r[0], r[1] });
		// After onUpgrade 305 to 308, the duplicates 1, 2 and 3 collapse to the highest id, 3, and
		// row 4 stays, giving "3 4 ".
		h.onUpgrade(db, h.getConnectionSource(), 305, 308);
		Cursor c = db.rawQuery("SELECT COL_ID FROM TAB_LOG ORDER BY COL_ID", null);
		StringBuilder kept = new StringBuilder();
		while (c.moveToNext())
			kept.append(c.getLong(0)).append(' ');
		c.close();
		assertEquals("3 4 ", kept.toString());
	}

	@Test
	public void lunarConversionBothWaysOnKnownDates() {
		// Spring Festival 2024 fell on 10 February; lunar 2023-08-15 (mid-autumn) on 29 September 2023
		GregorianCalendar lunar = CalendarUtils.sCalendarSolarToLundarCalendar(2024, 2, 10);
		// The returned calendar holds the lunar date with a zero-based month, so 0 is the first
		// lunar month; the solar input takes a one-based month (2 is February).
		assertEquals(2024, lunar.get(Calendar.YEAR));
		assertEquals(0, lunar.get(Calendar.MONTH));
		assertEquals(1, lunar.get(Calendar.DAY_OF_MONTH));
		lunar = CalendarUtils.sCalendarSolarToLundarCalendar(2023, 9, 29);
		assertEquals(7, lunar.get(Calendar.MONTH));
		assertEquals(15, lunar.get(Calendar.DAY_OF_MONTH));
		// a date before the Spring Festival still belongs to the previous lunar year
		lunar = CalendarUtils.sCalendarSolarToLundarCalendar(2024, 2, 9);
		assertEquals(2023, lunar.get(Calendar.YEAR));
		// Month 11 with day 30 is the thirtieth of the twelfth lunar month of 2023.
		assertEquals(11, lunar.get(Calendar.MONTH));
		assertEquals(30, lunar.get(Calendar.DAY_OF_MONTH));

		// The lunar-to-solar direction takes a one-based lunar month, so 8 is the eighth month.
		GregorianCalendar solar = CalendarUtils.sCalendarLundarToSolarCalendar(2023, 8, 15);
		assertEquals("2023-09-29", CalendarUtils.formatDate(solar, "yyyy-MM-dd"));
		solar = CalendarUtils.sCalendarLundarToSolarCalendar(2025, 1, 1);
		// The first day of the first lunar month of 2025 maps to 29 January.
		assertEquals("2025-01-29", CalendarUtils.formatDate(solar, "yyyy-MM-dd"));
	}
}
