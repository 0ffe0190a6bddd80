/*
 * On creation, the activity sets the action bar title and counts the rows of the user_univ_list
 * SQLite table. If that count is zero or less, it runs the database helper's onCreate and inserts
 * one fixed default university row before showing RegistUserFragment. Each database method builds
 * its own ProfSQLiteHelper on "user_univ_list", using a version parsed from a string resource, and
 * closes it in a finally block. On resume, the activity asks the attached fragment to refresh its
 * university spinner.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.RegistUserFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.UnivItemRegistUnivListItem;

public class RegistUserActivity extends BaseFragmentActivity {
    private RegistUserFragment mRegistUserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.reg_user_title_tag));

        // Exceptions inside the count are swallowed and leave the count at 0, so a failed query
        // also leads into the default-seeding branch.
        int existUnivCount = getExistUnivCountInDB();
        if (existUnivCount <= 0) {
            ULog.e("등록된 대학이 한 건도 없음. 디폴트를 등록한다.");
            // Runs the helper's onCreate on a writable database ahead of the insert. Any exception
            // here is silently ignored, and the helper is still closed.
            createLectureInformationDB();

            /* default user univ data */
            UnivItemRegistUnivListItem univItem = new UnivItemRegistUnivListItem();
            // Every field of the default row is a fixed value. insertUnivDataToSQLite will not add
            // it if a row with the same customer_code already exists.
            univItem.isSelect = 1;
            univItem.customer_code = "UOS";
            univItem.customer_name = "예시학원";
            univItem.customer_url = "http://sample-institute.example/service";
            univItem.customer_ename = "Sample Institute";
            univItem.mobile_open_yn = "N";
            univItem.customer_contacts = "-";
            univItem.home_url = "http://sample-institute.example";
            insertUnivDataToSQLite(univItem);
        } else {
            // The table is queried a second time only to produce this log line.
            ULog.e("등록된 대학이 한 건 이상, 길이 : " + getExistUnivCountInDB());
        }


        // The fragment is kept in a field so that onResume can reach it later.
        mRegistUserFragment = new RegistUserFragment();
        setContentFragment(mRegistUserFragment);
    }

    private void createLectureInformationDB() {
        // Integer.parseInt runs outside the try block, so a non-numeric db_version string would
        // throw out of this method.
        ProfSQLiteHelper helper = new ProfSQLiteHelper(this, "user_univ_list", null, Integer.parseInt(getString(R.string.db_version)));
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            helper.onCreate(db);
            db.close();
        } catch (Exception e) {
        } finally {
            helper.close();
        }
    }

    /**
     * Returns true only when no row has this customer_code and the helper's insert reports
     * success. A duplicate code or any exception returns false.
     */
    private boolean insertUnivDataToSQLite(UnivItemRegistUnivListItem data) {
        ULog.e("대학 데이터 DB에 주입");
        boolean isSuccess = false;
        ProfSQLiteHelper helper = new ProfSQLiteHelper(getContext(), "user_univ_list", null, Integer.parseInt(getString(R.string.db_version)));

        // The duplicate check opens and closes its own helper before this method opens the
        // writable database.
        int count = checkUnivHasAlreadyExistInDB(data.customer_code);
        if (count == 0) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                isSuccess = helper.insertUserUnivData(db, data);
                db.close();
            } catch (Exception e) {
                ULog.e("insert univ data error : " + e.getMessage());
            } finally {
                helper.close();
            }

        } else {
            //db에 이미 등록된 대학은 패스
            ULog.e("이미 등록된 대학. : " + checkUnivHasAlreadyExistInDB(data.customer_code));
        }
        return isSuccess;
    }

    /**
     * Counts the rows whose customer_code equals univCode, passed as a bound argument. Returns 0
     * when nothing matches or on any exception.
     */
    private int checkUnivHasAlreadyExistInDB(String univCode) {
        int count = 0;
        ProfSQLiteHelper helper = new ProfSQLiteHelper(getContext(), "user_univ_list", null, Integer.parseInt(getString(R.string.db_version)));
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM user_univ_list WHERE customer_code=?;");

            Cursor cursor = db.rawQuery(sb.toString(), new String[]{univCode});
            // The result of moveToFirst is ignored, since getCount reports the total row count
            // whatever the cursor position.
            cursor.moveToFirst();

            count = cursor.getCount();
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            helper.close();
        }
        return count;
    }

    /**
     * Counts every row by selecting the whole table. For example, after the default row is seeded
     * this returns 1.
     */
    private int getExistUnivCountInDB() {
        int count = 0;
        ProfSQLiteHelper helper = new ProfSQLiteHelper(getContext(), "user_univ_list", null, Integer.parseInt(getString(R.string.db_version)));
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT * FROM user_univ_list;");
            Cursor cursor = db.rawQuery(sb.toString(), null);
            cursor.moveToFirst();

            count = cursor.getCount();
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            helper.close();
        }
        return count;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs only while the fragment is non-null and attached to this activity.
        if (mRegistUserFragment != null && mRegistUserFragment.isAdded()) {
            mRegistUserFragment.notifyUnivListSpinner();
        }
    }

}
