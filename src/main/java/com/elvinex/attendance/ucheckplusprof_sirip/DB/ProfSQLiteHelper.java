/*
 * Stores and reads two local SQLite tables: a list of customer (school) records and a list of
 * saved user logins with their tokens, keyed by customer code and user number. SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade or onDowngrade on a version change, and each of these
 * drops and rebuilds both tables. The CRUD methods take an already opened SQLiteDatabase from the
 * caller, and the two read methods close it after a successful read. Token writes take user fields
 * from the CurrentUserData singleton: updateTokenData either updates the matching row or sets the
 * token on CurrentUserData and hands off to insertTokenData, which replaces any matching row
 * inside one transaction.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.SwitchingListAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.ProfSwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.SwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.UnivItemRegistUnivListItem;

import java.util.ArrayList;

/**
 * The two table name constants are the only shared state, and every SQL string in the class is
 * built from them, so a table rename changes only these values; an existing database keeps its old
 * tables until a version change makes onCreate rebuild them.
 */
public class ProfSQLiteHelper extends SQLiteOpenHelper {

    public static final String USER_UNIV_LIST_TABLE = "user_univ_list";
    public static final String USER_TOKEN_LIST_TABLE = "user_token_list";

    /**
     * The name and version go straight to SQLiteOpenHelper; raising or lowering the version makes
     * the framework call onUpgrade or onDowngrade on the next open, and both of these wipe the two
     * tables.
     */
    public ProfSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The drops let onCreate also serve as the upgrade and downgrade path: on a fresh database
        // they do nothing, and on a version change they discard all saved customers and tokens
        // before the current schema is created.
        db.execSQL("DROP TABLE IF EXISTS " + USER_UNIV_LIST_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + USER_TOKEN_LIST_TABLE);
        // Only the four customer_* columns are NOT NULL, so a row needs those values while the
        // yes/no flags, contacts and URLs may be null; the last column is declared without a type,
        // which SQLite accepts.
        String sql = String.format(
                " CREATE TABLE %s (" +
                        " _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                        + "customer_code TEXT NOT NULL, "
                        + "customer_name TEXT NOT NULL, "
                        + "customer_ename TEXT NOT NULL, "
                        + "customer_url TEXT NOT NULL, "
                        + "mobile_open_yn TEXT, "
                        + "customer_contacts TEXT, "
                        + "home_url TEXT, "
                        + "kakao_pf_yn TEXT, "
                        + "kakao_pf_url TEXT, "
                        + "fingerprint_use_yn TEXT, "
                        + "authcode_use_yn TEXT, "
                        + "disable_virtual_beacon_mode_yn);"
                , USER_UNIV_LIST_TABLE);
        db.execSQL(sql);
        // Every column except home_url is NOT NULL; rows are found by the customer_code plus
        // user_no pair, but the schema sets no unique constraint on that pair, so keeping one row
        // per pair depends on insertTokenData deleting first.
        String createDBSql = String.format(
                " CREATE TABLE %s (" +
                        " _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                        + "user_no TEXT NOT NULL, "
                        + "user_name TEXT NOT NULL, "
                        + "role TEXT NOT NULL, "
                        + "token TEXT NOT NULL, "
                        + "customer_code TEXT NOT NULL, "
                        + "customer_name TEXT NOT NULL, "
                        + "customer_ename TEXT NOT NULL, "
                        + "customer_url TEXT NOT NULL, "
                        + "user_id TEXT NOT NULL, "
                        + "home_url TEXT);"
                , USER_TOKEN_LIST_TABLE);
        db.execSQL(createDBSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration step: any version change, up or down, starts from empty tables.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

//region UNIV DATA CRUD
    public boolean deleteUserUnivData(SQLiteDatabase db, String customerCode) {
        // Returns false without touching the table when the code is null or empty; otherwise it
        // returns true even when no row matched, and an SQL error from execSQL is not caught here.
        if (db == null || TextUtils.isEmpty(customerCode)) {
            return false;
        }

        String sql = "DELETE FROM "+USER_UNIV_LIST_TABLE+" WHERE customer_code=?;";
        db.execSQL(sql, new Object[]{customerCode});
        return true;
    }

    /**
     * 메소드 명	: insertUserUnivData
     * 개요		: 사용자 단과대(학교)정보를 SQLite에 저장
     * @param db
     * @param data
     * @return
     */
    public boolean insertUserUnivData(SQLiteDatabase db, UnivItemRegistUnivListItem data) {
        if (db == null || data == null) {
            return false;
        }
        try {
            // The ContentValues keys must match the column names created in onCreate; all twelve
            // non-id columns are copied from the item.
            ContentValues values = new ContentValues();
            String customer_code = data.customer_code;
            String customer_name = data.customer_name;
            String customer_ename = data.customer_ename;
            String customer_url = data.customer_url;
            String mobile_open_yn = data.mobile_open_yn;
            String customer_contacts = data.customer_contacts;
            String home_url = data.home_url;
            String kakao_pf_yn = data.kakao_pf_yn;
            String kakao_pf_url = data.kakao_pf_url;
            String fingerprint_use_yn = data.fingerprint_use_yn;
            String authcode_use_yn = data.authcode_use_yn;
            String disable_virtual_beacon_mode_yn = data.disable_virtual_beacon_mode_yn;
            values.put("customer_code", customer_code);
            values.put("customer_name", customer_name);
            values.put("customer_ename", customer_ename);
            values.put("customer_url", customer_url);
            values.put("mobile_open_yn", mobile_open_yn);
            values.put("customer_contacts", customer_contacts);
            values.put("home_url", home_url);
            values.put("kakao_pf_yn", kakao_pf_yn);
            values.put("kakao_pf_url", kakao_pf_url);
            values.put("fingerprint_use_yn", fingerprint_use_yn);
            values.put("authcode_use_yn", authcode_use_yn);
            values.put("disable_virtual_beacon_mode_yn", disable_virtual_beacon_mode_yn);
            // SQLiteDatabase.insert reports failure as -1 rather than throwing, for example when
            // customer_code or another NOT NULL field is null, so both that case and any thrown
            // exception come back as false.
            long id = db.insert(USER_UNIV_LIST_TABLE, null, values);
            return -1 != id;
        } catch (Exception e){
            ULog.e("SQLite 데이터 Insert실패 : " + e.getMessage());
            return false;
        }
    }

    /**
     * 메소드 명	: getUnivDataFromSQLite
     * 개요		: SQLite에 저장된 학교 목록을 가져온다. 첫 항목은 학교 선택 안내 항목
     * 상세내용	: 조회 후 db를 닫는다
     * @param db
     * @param context
     * @return
     */
    public ArrayList<UnivItemRegistUnivListItem> getUnivDataFromSQLite(SQLiteDatabase db, Context context) {
        ArrayList<UnivItemRegistUnivListItem> data = new ArrayList<>();
        // The first entry is a placeholder with a null customer_code and a localized prompt as its
        // name, so the result always has at least one item and stored rows start at index 1; for
        // example, two stored schools give a list of size 3.
        UnivItemRegistUnivListItem initialItem = new UnivItemRegistUnivListItem();
        initialItem.customer_code = null;
        initialItem.customer_name = context.getString(R.string.select_a_customer);
        data.add(initialItem);
        try {
            String selectSql = String.format("SELECT DISTINCT * FROM %s ", USER_UNIV_LIST_TABLE);
            // Columns are read by name through getColumnIndex, so the column order in the table
            // does not matter, only the names.
            Cursor cursor = db.rawQuery(selectSql, null);
            while (cursor.moveToNext()) {
                UnivItemRegistUnivListItem item = new UnivItemRegistUnivListItem();
                item.customer_code = cursor.getString(cursor.getColumnIndex("customer_code"));
                item.customer_name = cursor.getString(cursor.getColumnIndex("customer_name"));
                item.customer_ename = cursor.getString(cursor.getColumnIndex("customer_ename"));
                item.customer_url = cursor.getString(cursor.getColumnIndex("customer_url"));
                item.mobile_open_yn = cursor.getString(cursor.getColumnIndex("mobile_open_yn"));
                item.customer_contacts = cursor.getString(cursor.getColumnIndex("customer_contacts"));
                item.home_url = cursor.getString(cursor.getColumnIndex("home_url"));
                item.kakao_pf_yn = cursor.getString(cursor.getColumnIndex("kakao_pf_yn"));
                item.kakao_pf_url = cursor.getString(cursor.getColumnIndex("kakao_pf_url"));
                item.fingerprint_use_yn = cursor.getString(cursor.getColumnIndex("fingerprint_use_yn"));
                item.authcode_use_yn = cursor.getString(cursor.getColumnIndex("authcode_use_yn"));
                item.disable_virtual_beacon_mode_yn = cursor.getString(cursor.getColumnIndex("disable_virtual_beacon_mode_yn"));

                data.add(item);
            }
            if (cursor != null) {
                cursor.close();
            }
            // The caller's database handle is closed here after a successful read, so it must not
            // be reused afterwards; on an exception the error is logged and the list built so far,
            // placeholder included, is returned.
            db.close();
        } catch (Exception e) {
            ULog.e("getUnivDataFromSQLite error : " + e.getMessage());
        }
        return data;
    }
//endregion

//region TOKEN DATA CRUD
    /**
     * 메소드 명	: getTokenDataFromSQLite
     * 개요		: SQLite에 저장되어 있는 사용자의 토큰정보를 가지고 온다.
     * 상세내용	: 조회 후 db를 닫는다
     * @param db
     * @return
     */
    public ArrayList<SwitchingItem> getTokenDataFromSQLite(SQLiteDatabase db) {
        // Unlike the school list, this list has no placeholder entry, so an empty table gives an
        // empty list.
        ArrayList<SwitchingItem> data = new ArrayList<>();
        try {
            String selectSql = String.format("SELECT DISTINCT * FROM %s ", USER_TOKEN_LIST_TABLE);
            Cursor cursor = db.rawQuery(selectSql, null);
            while (cursor.moveToNext()) {
                // Each row becomes a ProfSwitchingItem, stored in the list under its SwitchingItem
                // type.
                ProfSwitchingItem item = new ProfSwitchingItem();
                // Every row read here is tagged as a switching row.
                item.type = SwitchingListAdapter.SWITCHING_TYPE_SWITCHING_ROW;
                item.token = cursor.getString(cursor.getColumnIndex("token"));
                item.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                item.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                item.role = cursor.getString(cursor.getColumnIndex("role"));
                item.user_no = cursor.getString(cursor.getColumnIndex("user_no"));
                item.customer_code = cursor.getString(cursor.getColumnIndex("customer_code"));
                item.customer_name = cursor.getString(cursor.getColumnIndex("customer_name"));
                item.customer_ename = cursor.getString(cursor.getColumnIndex("customer_ename"));
                item.customer_url = cursor.getString(cursor.getColumnIndex("customer_url"));
                item.home_url = cursor.getString(cursor.getColumnIndex("home_url"));

                data.add(item);
            }
            if (cursor != null) {
                cursor.close();
            }
            // As in getUnivDataFromSQLite, the caller's database handle is closed after a
            // successful read.
            db.close();
        } catch (Exception e) {
            ULog.e("getUnivDataFromSQLite error : " + e.getMessage());
        }
        return data;
    }

    /**
     * 메소드 명	: updateTokenData
     * 개요		: 현재 사용자의 토큰을 업데이트. 디비에 없으면 인서트한다
     * @param db
     * @param encryptedToken
     * @return
     */
    public boolean updateTokenData(SQLiteDatabase db, String encryptedToken) {
        // Both lookup keys must be non-empty because they form the WHERE clause below; with either
        // missing the method returns false and writes nothing.
        if (db == null || CurrentUserData.getInstance() == null || TextUtils.isEmpty(CurrentUserData.getInstance().getCustomerCode()) || TextUtils.isEmpty(CurrentUserData.getInstance().getUserNo())) {
            return false;
        }

        try {
            CurrentUserData currentUserData = CurrentUserData.getInstance();
            //현재 사용자 디비에 존재하는지 체크하기
            String selectSql = String.format("SELECT * FROM %s WHERE customer_code = ? AND user_no = ?;", USER_TOKEN_LIST_TABLE);
            Cursor cursor = db.rawQuery(selectSql, new String[]{currentUserData.getCustomerCode(), currentUserData.getUserNo()});
            // The row count picks the branch: exactly 1 updates in place, while 0 or 2 and more go
            // to insertTokenData, which deletes every row with this customer_code and user_no and
            // then inserts one, so two duplicates collapse to a single row.
            int rows = cursor.getCount();
            cursor.close();

            //한 건이면 업데이트, 아니면 인서트
            if (rows == 1) {
                ULog.e("넣으려고 하는 토큰이 대상 학교와 교번으로 이미 디비에 존재한다. 업데이트 필요.");
                // Only the token and user fields are rewritten; customer_name, customer_ename,
                // customer_url and home_url keep their stored values, and user_no is set to the
                // same value it is matched on.
                String updateTokenSql = String.format("UPDATE %s SET token=?, user_name=?, user_id=?, user_no=?, role=? " +
                        "WHERE customer_code = ? AND user_no = ?;", USER_TOKEN_LIST_TABLE);
                db.execSQL(updateTokenSql, new Object[]{encryptedToken, currentUserData.getUserName(), currentUserData.getUserId(), currentUserData.getUserNo(), currentUserData.getRole(),
                        currentUserData.getCustomerCode(), currentUserData.getUserNo()});

                ULog.e("사용자 SQLite 데이터 update성공");
            } else {
                ULog.e("넣으려고 하는 토큰이 대상 학교와 교번으로 디비에 없다. 인서트 필요.");
                // insertTokenData 는 CurrentUserData 의 토큰을 저장하므로 넘겨받은 토큰을 먼저 넣어 두고,
                // 인서트 실패는 그대로 돌려준다.
                currentUserData.setToken(encryptedToken);
                return insertTokenData(db);
            }
            return true;
        } catch (Exception e) {
            ULog.e("사용자 SQLite 데이터 update실패 : " + e.getMessage());
            return false;
        }
    }

    /**
     * 메소드 명	: insertTokenData
     * 개요		: 현재 사용자 정보와 토큰을 학교정보와 함께 SQLite에 저장
     * 상세내용	: 같은 학교와 교번의 데이터가 이미 있으면 먼저 삭제한다
     * @param db
     * @return
     */
    public boolean insertTokenData(SQLiteDatabase db) {
        if (db == null || CurrentUserData.getInstance() == null) {
            return false;
        }
        // 삭제와 인서트를 한 트랜잭션으로 묶어, 인서트가 실패하면 지운 기존 행도 되살린다.
        db.beginTransaction();
        try {
            // Every value is read from CurrentUserData at call time, so callers must set the token
            // and user fields there before calling, as updateTokenData does for the token.
            String token = CurrentUserData.getInstance().getToken();

            String userName = CurrentUserData.getInstance().getUserName();
            String role = String.valueOf(CurrentUserData.getInstance().getRole());
            String userNo = CurrentUserData.getInstance().getUserNo();
            String customerCode = CurrentUserData.getInstance().getCustomerCode();
            String customerName = CurrentUserData.getInstance().getCustomerName();
            String customerEName = CurrentUserData.getInstance().getCustomerEName();
            String customerUrl = CurrentUserData.getInstance().getCustomerUrl();
            String homeUrl = CurrentUserData.getInstance().getHomeUrl();
            String userId = CurrentUserData.getInstance().getUserId();

            //현재 사용자 디비에 존재하는지 체크하기
            String selectSql = String.format("SELECT * FROM %s WHERE customer_code = ? AND user_no = ?;", USER_TOKEN_LIST_TABLE);
            // This count is taken inside the transaction, so it and the delete below see the same
            // rows.
            Cursor cursor = db.rawQuery(selectSql, new String[]{customerCode, userNo});
            int duplicatedUserCount = cursor.getCount();
            cursor.close();

            //기 존재하는 아이디. 해당 아이디 삭제한다.
            if (duplicatedUserCount != 0) {
                ULog.e("삽입하려는 데이터가 이미 존재해서 삭제처리를 우선 처리한다.");
                // deleteUserTokenData returns false only when customerCode or userNo is empty;
                // then nothing is deleted and the insert still goes ahead.
                boolean result = deleteUserTokenData(db, customerCode, userNo);

                if (result) {
                    ULog.e("삽입하려는 데이터에 앞서 이미 존재하는 데이터 삭제처리에 성공했다.");
                } else {
                    ULog.e("삽입하려는 데이터에 앞서 이미 존재하는 데이터 삭제처리에 실패했다.");
                }
            }

            // The column list and the argument array below are matched by position, so a column
            // added to one must be added at the same place in the other.
            String insertSql = String.format("INSERT INTO %s(token, user_name, role, user_no, customer_code, customer_name, customer_ename, customer_url, home_url, user_id) " +
                    "values(?,?,?,?,?,?,?,?,?,?);", USER_TOKEN_LIST_TABLE);
            // A null value in any other NOT NULL column makes execSQL throw. The catch then
            // returns false, and the transaction is rolled back, so a row deleted above is kept.
            db.execSQL(insertSql, new Object[]{token, userName, role, userNo, customerCode, customerName, customerEName, customerUrl, homeUrl, userId});
            // Marking success is what lets endTransaction commit, so this must stay the last
            // database step in the try; a statement added after it would run inside a transaction
            // already marked for commit.
            db.setTransactionSuccessful();

            ULog.e("사용자 SQLite 데이터 Insert성공");

            return true;
        } catch (Exception e) {
            ULog.e("사용자 SQLite 데이터 Insert실패 : " + e.getMessage());
            return false;
        } finally {
            // endTransaction runs on every path, including the return false from the catch, so the
            // transaction begun above is never left open.
            db.endTransaction();
        }
    }

    /**
     * 메소드 명	: deleteUserTokenData
     * 개요		: SQLite에 저장되어 있는 사용자의 토큰정보를 삭제한다.
     * @param db
     * @param customerCode
     * @param userNo
     * @return
     */
    public boolean deleteUserTokenData(SQLiteDatabase db, String customerCode, String userNo) {
        // Returns false without deleting when either key is null or empty; otherwise it returns
        // true whether or not a row matched.
        if (db == null || TextUtils.isEmpty(customerCode) || TextUtils.isEmpty(userNo)) {
            return false;
        }

        String sql = "DELETE FROM "+ USER_TOKEN_LIST_TABLE +" WHERE customer_code=? AND user_no=?;";
        db.execSQL(sql, new Object[]{customerCode, userNo});
        return true;
    }

    /**
     * delete all data from USER_UNIV_LIST_TABLE
     * @param db
     * @return
     */
    public boolean deleteAllUserUnivData(SQLiteDatabase db){
        // Clears every row but keeps the table; SQLite keeps its AUTOINCREMENT counter, so new
        // rows continue from the last _id rather than starting again at 1.
        if(db == null){
            return false;
        }

        String deleteQuery = "DELETE FROM "+ USER_UNIV_LIST_TABLE +";";

        ULog.e("USER_UNIV_LIST_TABLE 테이블 삭제됨 : " + deleteQuery);
        db.execSQL(deleteQuery);
        return true;
    }

    /**
     * delete all data from USER_TOKEN_LIST_TABLE
     * @param db
     * @return
     */
    public boolean deleteAllUserTokenData(SQLiteDatabase db){
        // Same as deleteAllUserUnivData for the token table: all saved logins are removed, the
        // table and its _id counter remain, and true is returned for any non-null database.
        if(db == null){
            return false;
        }

        String deleteQuery = "DELETE FROM "+ USER_TOKEN_LIST_TABLE +";";

        ULog.e("USER_TOKEN_LIST_TABLE 테이블 삭제됨 : " + deleteQuery);
        db.execSQL(deleteQuery);
        return true;
    }
    //endregion
}
