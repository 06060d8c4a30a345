package com.nordenia.superseller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;
import com.nordenia.superseller.biz.CustomerEditBiz;
import com.nordenia.superseller.to.CustomerTO;
import com.nordenia.superseller.vo.CustomerVO;
import com.nordenia.superseller.vo.DirectoryVO;

/** Set-up the test classes share: the app's start, the phone's SMS service and its content providers. */
final class TestApp {
	private TestApp() {
	}

	static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("super_seller_shared_prefer", 0);
	}

	/** As SplashActivity.initGolbal does: today at local midnight, the app's prefs in Global. */
	static SharedPreferences start(Context ctx) {
		GregorianCalendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return start(ctx, today);
	}

	/** The same with a given day as today. */
	static SharedPreferences start(Context ctx, GregorianCalendar today) {
		Global.setTodayCalendar(today);
		Global.setPrefer(prefs(ctx));
		return prefs(ctx);
	}

	/** Stores the customer row and its numbers (directory ids customerId * 10 + i) in the app's provider. */
	static CustomerVO customer(Context ctx, CustomerVO c, String... nums) {
		ctx.getContentResolver().insert(Constants.Provider.URI_CUSTOMER, CustomerVO.createContentValue(c));
		for (int i = 0; i < nums.length; i++) {
			DirectoryVO d = new DirectoryVO();
			d.contactId = c.customerId * 10 + i;
			d.customerId = c.customerId;
			d.num = nums[i];
			ctx.getContentResolver().insert(Constants.Provider.URI_DIRECTORY, DirectoryVO.createContentValue(d));
		}
		return c;
	}

	/** Saves a customer with one number through CustomerEditBiz, as the customer editor does; returns its id. */
	static long customer(Context ctx, CustomerTO c, String num) throws Exception {
		DirectoryVO d = new DirectoryVO();
		d.num = num;
		d.customerId = new CustomerEditBiz(ctx).getCustomerMaxId();
		ArrayList<DirectoryVO> nums = new ArrayList<DirectoryVO>();
		nums.add(d);
		new CustomerEditBiz(ctx).saveOrUpdate(c, nums, null);
		return c.customerId;
	}

	/** The phone's SMS service, which Robolectric does not list: SmsManager.divideMessage asks it. */
	static void smsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	/** Registers a PhoneProvider under the authority ("com.android.contacts", "call_log" or "sms"); returns its tables. */
	static SQLiteDatabase phone(String authority) {
		return Robolectric.buildContentProvider(PhoneProvider.class).create(authority).get().db;
	}

	/** Stand-in for the phone's contacts, call log and SMS providers: in-memory tables queried with the app's own SQL. */
	public static class PhoneProvider extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table data(_id integer primary key, raw_contact_id integer, contact_id integer, mimetype text,"
					+ " data1 text, display_name text, sort_key text, is_primary integer)");
			db.execSQL("create table raw_contacts(_id integer primary key, contact_id integer)");
			db.execSQL("create table calls(_id integer primary key, number text, name text, date integer, type integer,"
					+ " duration integer)");
			db.execSQL("create table sms(_id integer primary key, address text, body text, date integer, type integer)");
			return true;
		}

		private static String table(Uri uri) {
			String a = uri.getAuthority();
			return a.equals("sms") ? "sms" : a.equals("call_log") ? "calls" : uri.getPathSegments().get(0);
		}

		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			if (table(uri).equals("phone_lookup")) {
				return db.rawQuery("select data1 as number from data where data1=?", new String[] { uri.getLastPathSegment() });
			}
			return db.query(table(uri), p, sel, args, null, null, sort);
		}

		/** Stores the row and notifies observers of the uri, as the phone's providers do. */
		@Override
		public Uri insert(Uri uri, ContentValues v) {
			long id = db.insert(table(uri), "_id", v);
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
