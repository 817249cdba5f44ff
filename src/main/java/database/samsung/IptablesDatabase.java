/*
 * Stores per-app records and integer rule values in a local SQLite file with two tables, app and
 * rule, and offers create, read, update, delete and search calls on them. Every method opens the
 * database through getReadableDatabase or getWritableDatabase, which create the file and run
 * onCreate on first use, so callers need no setup step before the CRUD methods. The tables are
 * linked only by value: rule.app_uid holds an app's uid, not its id, and getRuleByUid and
 * getSetApp match on that. Read methods step a Cursor row by row into App or Rule objects and
 * close it on their normal return path.
 */
package database.samsung;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
* static constant variable
* database
* table
* colom
* and
***/

public class IptablesDatabase extends SQLiteOpenHelper {


    /**
     * File name the helper opens or creates in the app's private databases directory.
     */
    public static final String DATABASE_NAME = "per_app_firewall.db";
    public static final String TAG = "DatabaseHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * file.
     */
    public  static final int    DATABASE_VERSION = 1;

    // TABLE APP
    public static final String TABLE_APP = "app";
    private static final String _APP_NAME ="app_name";
    private static final String _PACKAGE_NAME ="package_name";
    private static final String _UID = "uid";
    /**
     * The rule table's primary key is also named "id", so getAllRule, updateRule and deleteRule
     * use this constant against the rule table as well.
     */
    private static final String _ID = "id";

    // TABLE RULE
    public static final String TABLE_RULE = "rule";
    /**
     * Same text as the table name TABLE_RULE, so queries read "rule.rule" for this column.
     */
    private static final String _RULE ="rule";
    /**
     * getSetApp joins on app.uid = rule.app_uid.
     */
    private static final String _APP_UID ="app_uid";
    private static final String _IDRULE ="id";


    private Context mContext;
    public IptablesDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // for maintain dbversion
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Runs only when the database file does not exist yet; the two CREATE constants are static, so
     * they are set before any instance can reach this call.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_APP);
        sqLiteDatabase.execSQL(CREATE_TABLE_RULE);
    }


    ///// CREATE TABLE
    private static final String CREATE_TABLE_APP = "create table "
            + TABLE_APP +" ("
            + _ID + " integer primary key autoincrement, "
            + _APP_NAME +" char(50), "
            + _PACKAGE_NAME +" char(100), "
            + _UID +" integer)";

    /**
     * app_uid carries no unique or foreign-key constraint, so several rules may share one uid and
     * a rule may exist for a uid with no app row.
     */
    private static final String CREATE_TABLE_RULE = "create table "
            + TABLE_RULE + " ("
            + _IDRULE +" integer primary key autoincrement, "
            + _APP_UID +" integer, "
            + _RULE + " integer)";

/// ----------CRUD

    // CREATE APP
    public long createApp(App app) {
        // On first call this creates the file and triggers onCreate, so inserting works on a fresh
        // install.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(_APP_NAME, app.getApp_name());
        contentValues.put(_PACKAGE_NAME, app.getPackage_name());
        contentValues.put(_UID, app.getUid());

        // SQLiteDatabase.insert returns the new autoincrement row id, or -1 if the insert fails.
        return db.insert(TABLE_APP, null, contentValues);
    }
    /**
     * Same insert as createApp(App) but from raw values; the id column is filled by autoincrement.
     */
    public long createApp(String name, String packagename, int uid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(_APP_NAME, name);
        contentValues.put(_PACKAGE_NAME, packagename);
        contentValues.put(_UID, uid);

        return db.insert(TABLE_APP, null, contentValues);
    }
    // CREATE RULE
    public long createRule(Rule rule) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(_APP_UID, rule.getAppUid() );
        values.put(_RULE, rule.getRule() );

        // insert row
        return db.insert(TABLE_RULE, null, values);
    }

    // get single app
    public App getApp(int id) {
        App app = null;

        // Matches on the app table's primary key, not on the uid.
        String selectQuery = "select * from "+ TABLE_APP +" where id = "+ id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // No app with this id gives null.
        if (c != null && c.moveToFirst()) {

            String name = c.getString(c.getColumnIndex(_APP_NAME));
            String packageName = c.getString(c.getColumnIndex(_PACKAGE_NAME));
            int uid = c.getInt(c.getColumnIndex(_UID));

            app = new App(id, name, packageName,uid);
        }
        c.close();
        return app;
    }
    public App getAppByPackageName(String pkName) {
        App app = null;

        String selectQuery = "select * from "+ TABLE_APP +" where package_name = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf on a null pkName yields the text "null", so a null argument looks up a
        // package literally named null.
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(pkName) });

        // A package not stored yet gives null.
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(_ID));
            String name = c.getString(c.getColumnIndex(_APP_NAME));
            String packageName = c.getString(c.getColumnIndex(_PACKAGE_NAME));
            int uid = c.getInt(c.getColumnIndex(_UID));


            app = new App(id,name,packageName,uid);
        }
        c.close();
        return app;
    }

    // get single Rule for get status application
    public Rule getRuleByUid(int uid) {
        Rule rule = null;

        // Matches on rule.app_uid, which holds the app's uid; if several rules share the uid, only
        // the first row returned is used.
        String selectQuery = "select * from "+ TABLE_RULE +" where app_uid = '"+ uid + "'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            if (c != null) {
                c.moveToFirst();
                // With no matching row, moveToFirst leaves the cursor before the first row and
                // this read throws CursorIndexOutOfBoundsException, which sends control to the
                // catch and yields null.
                c.getInt(c.getColumnIndex(_IDRULE));

                rule = new Rule(c.getInt(c.getColumnIndex(_IDRULE)),c.getInt(c.getColumnIndex(_APP_UID)),c.getInt(c.getColumnIndex(_RULE)));
            }
        }catch(CursorIndexOutOfBoundsException e){
            // no rule stored for this uid
            c.close();
            return rule;
        }
        c.close();

        return rule;
    }

    // get all application
    public ArrayList<App> getAllApp() {

        // Returned empty, not null, when the app table has no rows.
        ArrayList<App> apps = new ArrayList<App>();
        String selectQuery = "select * from "+ TABLE_APP;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery,null);

            if (c.moveToFirst()){
                do {
                    int id = c.getInt(c.getColumnIndex(_ID));
                    String name = c.getString(c.getColumnIndex(_APP_NAME));
                    String packageName = c.getString(c.getColumnIndex(_PACKAGE_NAME));
                    int uid = c.getInt(c.getColumnIndex(_UID));

                    apps.add(new App(id, name,packageName,uid));
                }while(c.moveToNext());
            }
        } finally {
            c.close();
        }

        return apps;
    }

    // get all application has set rule
    public ArrayList<App> getSetApp() {
        ArrayList<App> apps = new ArrayList<App>();
        // The inner join yields one row per matching rule, so an app whose uid has two rules
        // appears twice in the list, and apps with no rule are left out.
        String selectQuery = "select * from "+ TABLE_APP + " inner join "+ TABLE_RULE + " on app.uid = rule.app_uid";



        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);

        if (c != null) {
            c.moveToFirst();

            try {
                if (c.moveToFirst()){
                    do {
                        // Both tables have an "id" column and the name lookup finds the rule's.
                        // The app table's columns come first, so its id is column 0.
                        int id = c.getInt(0);
                        String name = c.getString(c.getColumnIndex(_APP_NAME));
                        String packageName = c.getString(c.getColumnIndex(_PACKAGE_NAME));
                        int uid = c.getInt(c.getColumnIndex(_UID));

                        apps.add(new App(id, name, packageName, uid));
                    } while(c.moveToNext());
                }

            }catch(CursorIndexOutOfBoundsException e){
                // Callers must handle a null return here in addition to an empty list.
                return null;
            }
        }

        c.close();

        return apps;
    }

    // search application by name or package
    public ArrayList<App> searchApp(String keyword) {

        ArrayList<App> apps = new ArrayList<App>();

        String selectQuery = "select * from "+ TABLE_APP +" where app_name like ? or package_name like ?";
        // Wraps the keyword for a substring match; for keyword "cam" the pattern "%cam%" matches
        // an app_name "Camera" since SQLite LIKE ignores ASCII case, and any % or _ in the keyword
        // also act as wildcards.
        String pattern = "%" + keyword + "%";


        SQLiteDatabase db = this.getReadableDatabase();
        // The same pattern is bound to both placeholders, so a row is returned if either its name
        // or its package name contains the keyword.
        Cursor c = db.rawQuery(selectQuery, new String[] { pattern, pattern });


        if (c != null) {
            c.moveToFirst();

            try {
                if (c.moveToFirst()){
                    do {
                        int id = c.getInt(c.getColumnIndex(_ID));
                        String name = c.getString(c.getColumnIndex(_APP_NAME));
                        String packageName = c.getString(c.getColumnIndex(_PACKAGE_NAME));
                        int uid = c.getInt(c.getColumnIndex(_UID));

                        apps.add(new App(id, name, packageName, uid));
                    } while(c.moveToNext());
                }

            }catch(CursorIndexOutOfBoundsException e){
                return null;
            }
        }

        c.close();

        return apps;
    }

    // mengambil semua rule
    public ArrayList<Rule> getAllRule() {
        ArrayList<Rule> rules = new ArrayList<Rule>();
        String selectQuery = "select * from "+ TABLE_RULE;



        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery,null);

            try {
                if (c.moveToFirst()){
                    do {
                        // Here _ID reads the rule table's own "id" column, which has the same name
                        // as the app key.
                        int id = c.getInt(c.getColumnIndex(_ID));
                        int appUid = c.getInt(c.getColumnIndex(_APP_UID));
                        int rule = c.getInt(c.getColumnIndex(_RULE));

                        rules.add(new Rule(id, appUid, rule));
                    }while(c.moveToNext());
                }

            }catch(CursorIndexOutOfBoundsException e){
                // An exception in the loop returns null, while the outer finally still closes the
                // cursor.
                return null;
            }
        } finally {
            c.close();
        }

        return rules;
    }

    // update application
    public int updateApp(int id, String name, String pname, int uid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(_APP_NAME, name);
        contentValues.put(_PACKAGE_NAME, pname);
        contentValues.put(_UID, uid);



        // The id is turned into a String for the bind argument; update returns the number of rows
        // changed, 0 when no app has that id.
        return db.update(TABLE_APP, contentValues, _ID +" = ? ", new String[] { id+"" });
    }

    // update application by object application
    public int updateApp(App app) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(_APP_NAME, app.getApp_name());
        contentValues.put(_PACKAGE_NAME, app.getPackage_name());
        contentValues.put(_UID, app.getUid());

        // Keys on app.getId(), so the App must carry the row id from a read or from createApp's
        // return value.
        return db.update(TABLE_APP, contentValues, _ID +" = ? ", new String[] { app.getId()+"" });
    }

    // update rule by object rule
    public int updateRule(Rule rule) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(_APP_UID, rule.getAppUid());
        contentValues.put(_RULE, rule.getRule());
        // Keys on the rule's own id, not its appUid; a Rule built with the no-arg constructor has
        // id 0, which matches no autoincrement row (they start at 1), so 0 rows are updated.
        return db.update(TABLE_RULE, contentValues, _ID +" = ? ", new String[] { rule.getId()+"" });
    }

    // delete application
    public void deleteApp(int app_id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Rule rows for this app's uid stay in place, because the tables are linked only by uid
        // and nothing here removes them.
        db.delete(TABLE_APP, _ID + " = "+ app_id,null);
    }


    // delete rule
    public void deleteRule(int rule_id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the rule's primary key; to drop a uid's rule, first fetch it with
        // getRuleByUid to learn its id.
        db.delete(TABLE_RULE, _ID + " = "+ rule_id,null);

    }
}
