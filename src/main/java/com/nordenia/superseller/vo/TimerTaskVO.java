/*
 * Holds one scheduled task row and converts it between four forms: an ORMLite entity for table
 * TAB_TIMER_TASK, a JSON object, Android ContentValues, and objects read back from a Cursor.
 * fromCursor and createContentValue use literal column-name strings that must stay equal to the
 * @DatabaseField columnName values, or those methods will miss the column. Every persisted field
 * is public and mutable and is handled one by one in the copy constructor, equals, toJson,
 * fromCursor and createContentValue, so a new field has to be added to each of them.
 */
package com.nordenia.superseller.vo;

import android.content.ContentValues;
import android.database.Cursor;

import com.nordenia.superseller.utils.NLog;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "TAB_TIMER_TASK")
public class TimerTaskVO implements Serializable {
	public static final int REMIND_TYPE_SMS = 1;
	public static final int REMIND_TYPE_REMIND = 2;

	public static final int TASK_TYPE_LOG = 1;
	public static final int TASK_TYPE_CARE = 2;

	public static final int REPEAT_TYPE_NONE = 1;
	public static final int REPEAT_TYPE_BIRTHDAY = 2;
	public static final int REPEAT_TYPE_EBBINGHAUS = 3;

	public static final int DATETYPE_SOLAR = 1;
	public static final int DATETYPE_LUNAR = 2;

	/**
	 * Keeps Java serialization compatible across builds; changing it makes previously serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 654935370872803988L;

	/**
	 * With id = true rather than generatedId, ORMLite stores whatever value the field holds, so
	 * callers must assign a unique id before inserting.
	 */
	@DatabaseField(columnName = "COL_ID", id = true)
	public long timerTaskId;

	@DatabaseField(columnName = "COL_LOG_ID")
	public long logId;

	@DatabaseField(columnName = "COL_CUSTOMER_ID")
	public long customerId;

	@DatabaseField(columnName = "COL_NUMBER")
	public String num;

	/**
	 * The column is spelled COL_RMIND_TYPE here, and fromCursor and createContentValue use the
	 * same spelling; all three must keep matching.
	 */
	@DatabaseField(columnName = "COL_RMIND_TYPE")
	public int remindType;

	@DatabaseField(columnName = "COL_TASK_TYPE")
	public int timerTaskType;

	@DatabaseField(columnName = "COL_CONTENT")
	public String content;

	@DatabaseField(columnName = "COL_YEAR")
	public int year;

	@DatabaseField(columnName = "COL_MONTH")
	public int month;

	@DatabaseField(columnName = "COL_DATE")
	public int date;

	@DatabaseField(columnName = "COL_HOUR")
	public int hour;

	@DatabaseField(columnName = "COL_MINUTE")
	public int minute;

	@DatabaseField(columnName = "COL_DATE_TYPE")
	public int dateType;

	@DatabaseField(columnName = "COL_INTERVAL")
	public int interval;

	@DatabaseField(columnName = "COL_REPEAT")
	public int repeat;

	/**
	 * The column default is 0, the same value a new instance already holds in this int field.
	 */
	@DatabaseField(columnName = "COL_EXECUTED", defaultValue = "0")
	public int executed;

	public TimerTaskVO() {
		super();
	}

	/**
	 * Copies every persisted field. A null source leaves all fields at 0 or null rather than
	 * throwing. The String references are shared, which is harmless because String is immutable.
	 */
	protected TimerTaskVO(TimerTaskVO vo) {
		super();
		if (vo != null) {
			this.timerTaskId = vo.timerTaskId;
			this.logId = vo.logId;
			this.customerId = vo.customerId;
			this.num = vo.num;
			this.remindType = vo.remindType;
			this.timerTaskType = vo.timerTaskType;
			this.content = vo.content;
			this.year = vo.year;
			this.month = vo.month;
			this.date = vo.date;
			this.hour = vo.hour;
			this.minute = vo.minute;
			this.dateType = vo.dateType;
			this.interval = vo.interval;
			this.repeat = vo.repeat;
			this.executed = vo.executed;
		}
	}

	/**
	 * Keys are the Java field names, not the column names. org.json's put with a null value
	 * removes the key, so a null content or num yields no entry at all rather than a JSON null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("timerTaskId", timerTaskId);
		jsonObject.put("customerId", customerId);
		jsonObject.put("logId", logId);
		jsonObject.put("remindType", remindType);
		jsonObject.put("timerTaskType", timerTaskType);
		jsonObject.put("content", content);
		jsonObject.put("year", year);
		jsonObject.put("month", month);
		jsonObject.put("date", date);
		jsonObject.put("hour", hour);
		jsonObject.put("minute", minute);
		jsonObject.put("dateType", dateType);
		jsonObject.put("interval", interval);
		jsonObject.put("repeat", repeat);
		jsonObject.put("num", num);
		jsonObject.put("executed", executed);
		return jsonObject;
	}

	/**
	 * Hashes a space-separated string built from a subset of fields, each of which equals also
	 * compares, so objects that are equal always hash alike. Example: logId 5, customerId 7 and
	 * every other listed value 0 hash the string "5 7 5 0 0 0 0 0 0 0 0".
	 */
	public int hashCode() {
		return (logId + " " + customerId + " " + logId + " " + interval + " "
				+ repeat + " " + year + " " + month + " " + date + " " + hour
				+ " " + minute + " " + executed).hashCode();
	}

	/**
	 * This returns true only for an object of the same class whose fields all match.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass rather than instanceof means an instance of a subclass never equals a plain
		// TimerTaskVO, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		TimerTaskVO o = (TimerTaskVO) obj;
		// The two String fields are compared null-safely: two nulls match, and null never matches
		// a non-null value.
		return timerTaskId == o.timerTaskId && logId == o.logId
				&& customerId == o.customerId
				&& (num == null ? o.num == null : num.equals(o.num))
				&& remindType == o.remindType
				&& timerTaskType == o.timerTaskType
				&& (content == null ? o.content == null : content.equals(o.content))
				&& year == o.year && month == o.month && date == o.date
				&& hour == o.hour && minute == o.minute
				&& dateType == o.dateType && interval == o.interval
				&& repeat == o.repeat && executed == o.executed;
	}

	/**
	 * Reads each remaining row and closes the cursor in every case, so the caller must not use the
	 * cursor afterwards. Any exception is logged and ends the loop, and the rows read so far are
	 * still returned, so a failure gives a shorter or empty list, never null.
	 */
	public static List<TimerTaskVO> fromCursor(Cursor cursor) {
		List<TimerTaskVO> tasks = new ArrayList<TimerTaskVO>();
		try {
			// moveToNext starts from the cursor's current position, so rows the cursor has already
			// passed are not read.
			while (cursor.moveToNext()) {
				TimerTaskVO timerTaskVO = new TimerTaskVO();
				timerTaskVO.timerTaskId = cursor.getLong(cursor
						.getColumnIndex("COL_ID"));
				timerTaskVO.customerId = cursor.getLong(cursor
						.getColumnIndex("COL_CUSTOMER_ID"));
				timerTaskVO.logId = cursor.getLong(cursor
						.getColumnIndex("COL_LOG_ID"));
				timerTaskVO.remindType = cursor.getInt(cursor
						.getColumnIndex("COL_RMIND_TYPE"));
				timerTaskVO.timerTaskType = cursor.getInt(cursor
						.getColumnIndex("COL_TASK_TYPE"));
				timerTaskVO.content = cursor.getString(cursor
						.getColumnIndex("COL_CONTENT"));
				timerTaskVO.year = cursor.getInt(cursor
						.getColumnIndex("COL_YEAR"));
				timerTaskVO.month = cursor.getInt(cursor
						.getColumnIndex("COL_MONTH"));
				timerTaskVO.date = cursor.getInt(cursor
						.getColumnIndex("COL_DATE"));
				timerTaskVO.hour = cursor.getInt(cursor
						.getColumnIndex("COL_HOUR"));
				timerTaskVO.minute = cursor.getInt(cursor
						.getColumnIndex("COL_MINUTE"));
				timerTaskVO.dateType = cursor.getInt(cursor
						.getColumnIndex("COL_DATE_TYPE"));
				timerTaskVO.interval = cursor.getInt(cursor
						.getColumnIndex("COL_INTERVAL"));
				timerTaskVO.repeat = cursor.getInt(cursor
						.getColumnIndex("COL_REPEAT"));
				timerTaskVO.num = cursor.getString(cursor
						.getColumnIndex("COL_NUMBER"));
				timerTaskVO.executed = cursor.getInt(cursor
						.getColumnIndex("COL_EXECUTED"));
				tasks.add(timerTaskVO);
			}
		} catch (Exception e) {
			// Callers only get the list back; a failure shows up as missing rows plus a log entry.
			NLog.e(e);
		} finally {
			// A null cursor reaches this point after the NullPointerException from moveToNext has
			// been caught; this check keeps finally from throwing, and an empty list is returned.
			if (cursor != null) {
				cursor.close();
			}
		}
		return tasks;
	}

	/**
	 * Maps each field to its column name and includes COL_ID, so an update built from these values
	 * also writes the key. A null content or num is stored as SQL NULL.
	 */
	public static ContentValues createContentValue(TimerTaskVO timerTaskVO) {
		ContentValues cv = new ContentValues();
		cv.put("COL_ID", timerTaskVO.timerTaskId);
		cv.put("COL_CUSTOMER_ID", timerTaskVO.customerId);
		cv.put("COL_LOG_ID", timerTaskVO.logId);
		cv.put("COL_RMIND_TYPE", timerTaskVO.remindType);
		cv.put("COL_TASK_TYPE", timerTaskVO.timerTaskType);
		cv.put("COL_CONTENT", timerTaskVO.content);
		cv.put("COL_YEAR", timerTaskVO.year);
		cv.put("COL_MONTH", timerTaskVO.month);
		cv.put("COL_DATE", timerTaskVO.date);
		cv.put("COL_HOUR", timerTaskVO.hour);
		cv.put("COL_MINUTE", timerTaskVO.minute);
		cv.put("COL_DATE_TYPE", timerTaskVO.dateType);
		cv.put("COL_INTERVAL", timerTaskVO.interval);
		cv.put("COL_REPEAT", timerTaskVO.repeat);
		cv.put("COL_NUMBER", timerTaskVO.num);
		cv.put("COL_EXECUTED", timerTaskVO.executed);
		return cv;
	}

	@Override
	public String toString() {
		return "TimerTaskVO [timerTaskId=" + timerTaskId + ", logId=" + logId
				+ ", customerId=" + customerId + ", num=" + num
				+ ", remindType=" + remindType + ", timerTaskType="
				+ timerTaskType + ", content=" + content + ", year=" + year
				+ ", month=" + month + ", date=" + date + ", hour=" + hour
				+ ", minute=" + minute + ", dateType=" + dateType
				+ ", interval=" + interval + ", repeat=" + repeat + "]";
	}

}
