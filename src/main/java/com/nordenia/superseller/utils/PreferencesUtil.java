/*
 * Stores and reads single values in one private SharedPreferences file. put picks the typed setter
 * from the runtime class of the value, and get picks the typed getter from the runtime class of
 * the default. A value written as one type must be read back with a default of that same type,
 * because the default alone decides whether getInt, getLong and so on is called. The public key
 * constants name entries used by other code.
 */
package com.nordenia.superseller.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用的SharedPreferences
 *
 */
public class PreferencesUtil {
    private static final String PREFERENCES_NAME = "super_seller_shared_prefer";

    public static final String KEY_OFFHOOK = "offHook";

    /**
     * 系统消息的版本号
     */
    public static final String KEY_SYS_MSG_VERSION = "sys_msg_version";

    /**
     * 是否要显示系统消息的红点
     */
    public static final String KEY_IS_SHOW_SYS_MSG_RED_POINT = "is_show_sys_msg_red_point";

    /**
     * 保存数据，根据值的类型调用对应的方法
     */
    public static void put(Context ctx, String key, Object object) {
        if (ctx == null) {
            return;
        }
        SharedPreferences sp = ctx.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A Double, a null or any other type matches no branch, so nothing is stored, though apply
        // still runs on the empty edit.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after this sees the new value.
        editor.apply();
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(Context ctx, String key, Object defaultObject) {
        if (ctx == null) {
            return null;
        }

        SharedPreferences sp = ctx.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // A null or unsupported default returns null, the same as a null context, so the result
        // can be null before any cast.
        return null;
    }
}
