/*
 * Maps one customer record across four forms: an ORMLite table row (TAB_CUSTOMER), a Cursor and
 * ContentValues pair for raw SQLite access, a Parcel for passing between Android components, and a
 * JSONObject. Every form carries the same 22 fields, keyed by the COL_ column names on the
 * database paths and by the Java field names in JSON. The Parcel constructor and writeToParcel
 * must read and write those fields in one identical order, and the column names in fromCursor and
 * createContentValue must match the @DatabaseField annotations. Identity is customerId alone,
 * shared by equals, hashCode and the primary-key column.
 */
package com.nordenia.superseller.vo;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordenia.superseller.utils.NLog;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "TAB_CUSTOMER")
public class CustomerVO implements Cloneable,Parcelable, Serializable {

    /**
     * This is a fixed serialization version; changing it makes CustomerVO streams serialized
     * earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5535902809683591408L;

    /**
     * Three ordered codes, -1, 0 and 1. Nothing in this class assigns or compares them, so callers
     * decide where they are used.
     */
    public final static int STATUS_WORSEN = -1;

    public final static int STATUS_NOT_CHANGE = 0;

    public final static int STATUS_IMPROVE = 1;

    /**
     * Codes 0, 1 and 2. Like the status codes, they are only declared in this class and never read
     * here.
     */
    public final static int BIRTHDAY_UNKOWN = 0;

    public final static int BIRTHDAY_SOLAR = 1;

    public final static int BIRTHDAY_LUNAR = 2;

    /**
     * Android looks up this public static field by the exact name CREATOR when unparceling.
     * createFromParcel delegates to the Parcel constructor, so the read order lives in one place.
     */
    public static final Creator<CustomerVO> CREATOR = new Creator<CustomerVO>(){

        public CustomerVO[] newArray(int size) {
            return new CustomerVO[size];
        }

        public CustomerVO createFromParcel(Parcel source) {
            return new CustomerVO(source);
        }
    };

    /**
     * ORMLite needs this no-argument constructor to build rows, and fromCursor uses it too; every
     * field starts at 0 or null.
     */
    public CustomerVO(){

    }

    /**
     * Copies all fields one by one, for subclasses and same-package code. A null argument yields
     * an all-default object instead of throwing. The copy shares the String references, which is
     * harmless because Strings are immutable.
     */
    protected CustomerVO(CustomerVO customer){
        if(customer != null) {
            this.customerId = customer.customerId;
            this.name = customer.name;
            this.teamId = customer.teamId;
            this.object = customer.object;
            this.habit = customer.habit;
            this.family = customer.family;
            this.company = customer.company;
            this.remark = customer.remark;
            this.solarBirthday = customer.solarBirthday;
            this.lunarBirthday = customer.lunarBirthday;
            this.defaultBirthdayType = customer.defaultBirthdayType;
            this.lastLogId = customer.lastLogId;
            this.orderChangedStatus = customer.orderChangedStatus;
            this.changeMillTime = customer.changeMillTime;
            this.firstText = customer.firstText;
            this.shortText = customer.shortText;
            this.lastLogId = customer.lastLogId;
            this.lastLogTime = customer.lastLogTime;
            this.lastLogType = customer.lastLogType;
            this.lastLogContent = customer.lastLogContent;
            this.email = customer.email;
            this.lastCheckSmsTime = customer.lastCheckSmsTime;
            this.tags = customer.tags;

        }
    }

    /**
     * Builds an id-only instance. That is enough for equals and for use as a hash key, because
     * both read customerId alone.
     */
    public CustomerVO(long customerId){

        this.customerId = customerId;

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so adding or swapping a read here without the matching write shifts every later
     * field.
     */
    public CustomerVO(Parcel source){
        this.customerId = source.readLong();
        this.name = source.readString();
        this.teamId = source.readLong();
        this.orderChangedStatus = source.readInt();
        this.changeMillTime = source.readLong();
        this.email = source.readString();

        this.object = source.readString();
        this.habit = source.readString();
        this.family = source.readString();
        this.company = source.readString();
        this.solarBirthday = source.readString();
        this.lunarBirthday = source.readString();
        this.defaultBirthdayType = source.readInt();
        this.firstText = source.readString();
        this.shortText = source.readString();
        this.remark = source.readString();
        this.lastCheckSmsTime = source.readLong();
        this.tags = source.readString();

        this.lastLogId = source.readLong();
        this.lastLogTime = source.readLong();
        this.lastLogType = source.readString();
        this.lastLogContent = source.readString();

    }

    /**
     * This is the primary-key column that ORMLite uses to identify rows, and it is the only field
     * that equals and hashCode consult.
     */
    @DatabaseField(columnName = "COL_ID", id = true)
    public long customerId;

    /**
     * defaultValue is ORMLite column metadata only; the Java field itself still starts null until
     * assigned.
     */
    @DatabaseField(columnName = "COL_NAME", defaultValue = "")
    public String name;

    @DatabaseField(columnName = "COL_TEAM_ID")
    public long teamId;

    @DatabaseField(columnName = "COL_ORDER_CHANGE_STATUS")
    public int orderChangedStatus;

    @DatabaseField(columnName = "COL_CHANGE_TIME")
    public long changeMillTime;

    @DatabaseField(columnName = "COL_MAIL")
    public String email;

    @DatabaseField(columnName = "COL_OBJECT", defaultValue = "")
    public String object;

    @DatabaseField(columnName = "COL_HABIT", defaultValue = "")
    public String habit;

    @DatabaseField(columnName = "COL_FAMILY", defaultValue = "")
    public String family;

    @DatabaseField(columnName = "COL_COMPANY", defaultValue = "")
    public String company;

    @DatabaseField(columnName = "COL_SOLAR_BIRTHDAY")
    public String solarBirthday;

    @DatabaseField(columnName = "COL_LUNAR_BIRTHDAY")
    public String lunarBirthday;

    @DatabaseField(columnName = "COL_BIRTHDAY_TYPE")
    public int defaultBirthdayType;

    @DatabaseField(columnName = "COL_FIRST_TEXT")
    public String firstText;

    @DatabaseField(columnName = "COL_SHORT_TEXT")
    public String shortText;

    @DatabaseField(columnName = "COL_REMARK", defaultValue = "")
    public String remark;
    //最后一次检测短信的时间
    @DatabaseField(columnName = "COL_LAST_CHECK_SMS_TIME")
    public long lastCheckSmsTime;

    @DatabaseField(columnName = "COL_TAGS")
    public String tags;

    @DatabaseField(columnName = "COL_LOG_ID")
    public long lastLogId;

    @DatabaseField(columnName = "COL_LOG_TIME")
    public long lastLogTime;

    @DatabaseField(columnName = "COL_LOG_TYPE")
    public String lastLogType;

    @DatabaseField(columnName = "COL_LOG_CONTENT")
    public String lastLogContent;

    /**
     * The keys are the Java field names, not the column names. org.json removes a key whose value
     * is null, so unset String fields are missing from the output rather than present as null.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();

        json.put("customerId", customerId);

        json.put("name", name);

        json.put("teamId",teamId);

        json.put("orderChangedStatus", orderChangedStatus);

        json.put("changeMillTime", changeMillTime);

        json.put("object", object);
        json.put("habit", habit);
        json.put("family", family);
        json.put("company", company);
        json.put("solarBirthday", solarBirthday);
        json.put("lunarBirthday", lunarBirthday);
        json.put("defaultBirthdayType", defaultBirthdayType);
        json.put("remark", remark);
        json.put("lastLogId", lastLogId);
        json.put("firstText", firstText);
        json.put("shortText", shortText);
        json.put("lastLogTime", lastLogTime);
        json.put("lastLogType", lastLogType);
        json.put("lastLogContent", lastLogContent);
        json.put("email", email);
        json.put("lastCheckSmsTime", lastCheckSmsTime);
        json.put("tags", tags);

        return json;

    }

    @Override
    public int hashCode() {

        // Hashes the decimal text of customerId (42 hashes as "42"), so equal ids always give
        // equal hashes, as equals requires. HashSet and HashMap therefore merge records that share
        // an id.
        return String.valueOf(customerId).hashCode();

    }

    @Override
    public boolean equals(Object o) {

        // Equality is by customerId alone. Two CustomerVOs with the same customerId are equal even
        // if every other field differs.
        if(o instanceof CustomerVO && ((CustomerVO) o).customerId == customerId) return true;

        return false;

    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow field copy. The class implements Cloneable, so the call
        // does not throw here. Because every field is a primitive or a String, the copy shares
        // nothing mutable.
        return super.clone();
    }

    /**
     * Walks the cursor from its current position to the end and builds one CustomerVO per row,
     * reading each value by column name. It closes any non-null cursor in every case, so the
     * caller must not use the cursor afterwards.
     */
    public static List<CustomerVO> fromCursor(Cursor cursor){

        List<CustomerVO> customerVOList = new ArrayList<CustomerVO>();

        try {
            // moveToNext advances before the first read, so a fresh cursor still at position -1
            // yields every row.
            while (cursor.moveToNext()){
                CustomerVO customerVO = new CustomerVO();

                // Any exception inside the loop is caught below: the rows added before it stay in
                // the returned list, and the later rows are lost.
                customerVO.customerId = cursor.getLong(cursor.getColumnIndex("COL_ID"));

                customerVO.name = cursor.getString(cursor.getColumnIndex("COL_NAME"));

                customerVO.teamId = cursor.getLong(cursor.getColumnIndex("COL_TEAM_ID"));

                customerVO.orderChangedStatus = cursor.getInt(cursor.getColumnIndex("COL_ORDER_CHANGE_STATUS"));

                customerVO.changeMillTime = cursor.getLong(cursor.getColumnIndex("COL_CHANGE_TIME"));

                customerVO.object = cursor.getString(cursor.getColumnIndex("COL_OBJECT"));

                customerVO.habit = cursor.getString(cursor.getColumnIndex("COL_HABIT"));

                customerVO.family = cursor.getString(cursor.getColumnIndex("COL_FAMILY"));

                customerVO.company = cursor.getString(cursor.getColumnIndex("COL_COMPANY"));

                customerVO.solarBirthday = cursor.getString(cursor.getColumnIndex("COL_SOLAR_BIRTHDAY"));

                customerVO.lunarBirthday = cursor.getString(cursor.getColumnIndex("COL_LUNAR_BIRTHDAY"));

                customerVO.defaultBirthdayType = cursor.getInt(cursor.getColumnIndex("COL_BIRTHDAY_TYPE"));

                customerVO.remark = cursor.getString(cursor.getColumnIndex("COL_REMARK"));

                customerVO.lastLogId = cursor.getLong(cursor.getColumnIndex("COL_LOG_ID"));

                customerVO.firstText = cursor.getString(cursor.getColumnIndex("COL_FIRST_TEXT"));

                customerVO.shortText = cursor.getString(cursor.getColumnIndex("COL_SHORT_TEXT"));

                customerVO.lastLogTime = cursor.getLong(cursor.getColumnIndex("COL_LOG_TIME"));

                customerVO.lastLogType = cursor.getString(cursor.getColumnIndex("COL_LOG_TYPE"));

                customerVO.lastLogContent = cursor.getString(cursor.getColumnIndex("COL_LOG_CONTENT"));

                customerVO.email = cursor.getString(cursor.getColumnIndex("COL_MAIL"));

                customerVO.lastCheckSmsTime = cursor.getLong(cursor.getColumnIndex("COL_LAST_CHECK_SMS_TIME"));

                customerVO.tags = cursor.getString(cursor.getColumnIndex("COL_TAGS"));

                customerVOList.add(customerVO);
            }
        }catch (Exception e){

            // A null cursor also ends up here, through the NullPointerException from moveToNext,
            // so for null the method returns an empty list rather than throwing.
            NLog.e(e);

        }finally {

            // Runs on both success and failure; the null check is needed for the null-cursor path.
            if(cursor != null) cursor.close();
        }

        return customerVOList;
    }

    /**
     * Builds the column-to-value map for a raw SQLite insert or update. COL_ID is included, so the
     * written row keeps the object's id as its key. A null customer throws NullPointerException.
     */
    public static ContentValues createContentValue(CustomerVO customer){

        ContentValues contentValues = new ContentValues();
        contentValues.put("COL_ID", customer.customerId);
        contentValues.put("COL_NAME", customer.name);
        contentValues.put("COL_TEAM_ID", customer.teamId);
        contentValues.put("COL_ORDER_CHANGE_STATUS", customer.orderChangedStatus);
        contentValues.put("COL_CHANGE_TIME", customer.changeMillTime);
        contentValues.put("COL_MAIL", customer.email);

        contentValues.put("COL_OBJECT", customer.object);
        contentValues.put("COL_HABIT", customer.habit);
        contentValues.put("COL_FAMILY", customer.family);
        contentValues.put("COL_COMPANY", customer.company);
        contentValues.put("COL_SOLAR_BIRTHDAY", customer.solarBirthday);
        contentValues.put("COL_LUNAR_BIRTHDAY", customer.lunarBirthday);
        contentValues.put("COL_BIRTHDAY_TYPE", customer.defaultBirthdayType);
        contentValues.put("COL_FIRST_TEXT", customer.firstText);
        contentValues.put("COL_SHORT_TEXT", customer.shortText);
        contentValues.put("COL_REMARK", customer.remark);
        contentValues.put("COL_LAST_CHECK_SMS_TIME", customer.lastCheckSmsTime);
        contentValues.put("COL_TAGS", customer.tags);

        contentValues.put("COL_LOG_ID", customer.lastLogId);
        contentValues.put("COL_LOG_TIME", customer.lastLogTime);
        contentValues.put("COL_LOG_TYPE", customer.lastLogType);
        contentValues.put("COL_LOG_CONTENT", customer.lastLogContent);

        return contentValues;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel holds only primitives and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order is the format that the Parcel constructor reads back; the flags
        // argument does not change the output.
        dest.writeLong(customerId);
        dest.writeString(name);
        dest.writeLong(teamId);
        dest.writeInt(orderChangedStatus);
        dest.writeLong(changeMillTime);
        dest.writeString(email);

        dest.writeString(object);
        dest.writeString(habit);
        dest.writeString(family);
        dest.writeString(company);
        dest.writeString(solarBirthday);
        dest.writeString(lunarBirthday);
        dest.writeInt(defaultBirthdayType);
        dest.writeString(firstText);
        dest.writeString(shortText);
        dest.writeString(remark);
        dest.writeLong(lastCheckSmsTime);
        dest.writeString(tags);

        dest.writeLong(lastLogId);
        dest.writeLong(lastLogTime);
        dest.writeString(lastLogType);
        dest.writeString(lastLogContent);
    }

    @Override
    public String toString() {
        // Lists all 22 fields and wraps each string value in quotes.
        return "CustomerVO{" +
                "customerId=" + customerId +
                ", name='" + name + '\'' +
                ", teamId=" + teamId +
                ", orderChangedStatus=" + orderChangedStatus +
                ", changeMillTime=" + changeMillTime +
                ", email='" + email + '\'' +
                ", object='" + object + '\'' +
                ", habit='" + habit + '\'' +
                ", family='" + family + '\'' +
                ", company='" + company + '\'' +
                ", solarBirthday='" + solarBirthday + '\'' +
                ", lunarBirthday='" + lunarBirthday + '\'' +
                ", defaultBirthdayType=" + defaultBirthdayType +
                ", firstText='" + firstText + '\'' +
                ", shortText='" + shortText + '\'' +
                ", remark='" + remark + '\'' +
                ", lastLogId=" + lastLogId +
                ", lastLogTime=" + lastLogTime +
                ", lastLogType='" + lastLogType + '\'' +
                ", lastLogContent='" + lastLogContent + '\'' +
                ", lastCheckSmsTime=" + lastCheckSmsTime +
                ", tags='" + tags + '\'' +
                '}';
    }
}
