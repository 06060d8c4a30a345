/*
 * Converts a TAB_TEAM row between an ORMLite-annotated object, Android cursor rows, ContentValues
 * and JSON. The row holds id, code, name, remark, a system flag, an order and a member count. The
 * cursor reader and the ContentValues writer share the annotation column names, so all three must
 * be changed together. Instances compare by class, id and name, which lets them serve as keys in
 * hash-based collections.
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

@DatabaseTable(tableName = "TAB_TEAM")
public class TeamVO implements Serializable {

    /**
     * Keeps serialized instances compatible across builds; changing it breaks deserialization of
     * TeamVO objects written earlier.
     */
    private static final long serialVersionUID = -8896644035379119866L;

    // 客户状态
    public final static int TEAM_CODE_NEW = 0;
    public final static int TEAM_CODE_SUCCESSFUL = 100;
    public final static int TEAM_CODE_FAILURE = 101;
    public final static int TEAM_CODE_UNKOWN = -1;

    // 特殊id
    public final static int ID_SUCCESSFUL = 7;
    public final static int ID_FAILURE = 8;

    // 是否是系统群
    public final static int NO_SYS_TEAM = 0;
    public final static int SYS_TEAM = 1;


    /**
     * Primary key supplied by the caller rather than generated by ORMLite.
     */
    @DatabaseField(columnName="COL_ID", id = true)
    public long teamId;

    @DatabaseField(columnName="COL_TEAM_CODE")
    public int teamCode;

    @DatabaseField(columnName="COL_NAME")
    public String name;

    @DatabaseField(columnName="COL_REMARK")
    public String remark;

    @DatabaseField(columnName="COL_IS_SYS")
    public int isSys;

    @DatabaseField(columnName="COL_ORDER")
    public int order;

    @DatabaseField(columnName="COL_MEMBER_COUNT")
    public int memberCount;


    public TeamVO() {
    }

    /**
     * Reachable only from this package and subclasses; copies all seven fields, and a null target
     * leaves every field at 0 or null.
     */
    protected TeamVO(TeamVO target) {
        if (target != null) {
            teamId = target.teamId;
            teamCode = target.teamCode;
            name = target.name;
            remark = target.remark;
            isSys = target.isSys;
            order = target.order;
            memberCount = target.memberCount;
        }
    }

    /**
     * Only teamId is set; the other fields stay at 0 or null.
     */
    public TeamVO(long teamId) {
        this.teamId = teamId;
    }

    /**
     * Builds the same joined text as TagVO: teamId 7 with name "X" hashes "7X". Because name feeds
     * the hash, renaming a team while it sits in a HashSet or HashMap key leaves it unreachable
     * there.
     */
    @Override
    public int hashCode() {
        String str = teamId +""+ name;
        return str.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            // Objects are equal when the class, id and name all match.
            if (o.getClass() != getClass()) {
                return false;
            }
            TeamVO other = (TeamVO) o;
            return teamId == other.teamId && (name == null ? other.name == null : name.equals(other.name));
        }
    }

    /**
     * Android's JSONObject drops keys put with null, so a null name or remark is absent from the
     * output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj  = new JSONObject();
        obj.put("teamId", teamId);
        obj.put("teamCode", teamCode);
        obj.put("name", name);
        obj.put("remark", remark);
        obj.put("isSys", isSys);
        obj.put("order", order);
        obj.put("memberCount", memberCount);
        return obj;
    }

    /**
     * Reads onward from the cursor's current position. Any exception, including one from a null
     * cursor, goes to NLog.e and is swallowed, and the rows read before it are returned. Any
     * non-null cursor is closed in every case, so callers must not reuse it.
     */
    public static List<TeamVO> fromCursor(Cursor cursor) {
        List<TeamVO> teams = new ArrayList<TeamVO>();
        try {
            while (cursor.moveToNext()) {
                TeamVO vo = new TeamVO();
                vo.teamId = cursor.getLong(cursor.getColumnIndex("COL_ID"));
                vo.teamCode = cursor.getInt(cursor.getColumnIndex("COL_TEAM_CODE"));
                vo.name = cursor.getString(cursor.getColumnIndex("COL_NAME"));
                vo.remark = cursor.getString(cursor.getColumnIndex("COL_REMARK"));
                vo.isSys = cursor.getInt(cursor.getColumnIndex("COL_IS_SYS"));
                vo.order = cursor.getInt(cursor.getColumnIndex("COL_ORDER"));
                vo.memberCount = cursor.getInt(cursor.getColumnIndex("COL_MEMBER_COUNT"));
                teams.add(vo);
            }
        } catch (Exception e) {
            NLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teams;
    }


    /**
     * Keys and types mirror fromCursor, so a row written from this map reads back into the same
     * fields.
     */
    public static ContentValues  createContentValue(TeamVO teamVO) {
        ContentValues values = new ContentValues();
        values.put("COL_ID", teamVO.teamId);
        values.put("COL_TEAM_CODE", teamVO.teamCode);
        values.put("COL_NAME", teamVO.name);
        values.put("COL_REMARK", teamVO.remark);
        values.put("COL_IS_SYS", teamVO.isSys);
        values.put("COL_ORDER", teamVO.order);
        values.put("COL_MEMBER_COUNT", teamVO.memberCount);
        return values;
    }

}
