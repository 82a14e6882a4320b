package com.selravan.sports.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends org.b.a.b_2 {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.b.a.a.a_2 db, boolean ifNotExists) {
        WeightLogDao.createTable(db, ifNotExists);
        DailyDao.createTable(db, ifNotExists);
        TrainingDao.createTable(db, ifNotExists);
        LocationDataDao.createTable(db, ifNotExists);
        MyDeviceDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends org.b.a.a.b_2 {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /** Creates all tables when the database is first created. */
        @Override
        public void a(org.b.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false, so this fails if any table already exists. It is meant for a newly
            // created, empty database.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on a schema upgrade, so the stored data is lost. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            for (String table : new String[]{WeightLogDao.TABLENAME, DailyDao.TABLENAME, TrainingDao.TABLENAME,
                    LocationDataDao.TABLENAME, MyDeviceDao.TABLENAME}) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
            }
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new org.b.a.a.d_2(db));
    }

    /**
     * Every DAO class registered here must be present for DaoSession, which looks each one up by
     * class.
     */
    public DaoMaster(org.b.a.a.a_2 db) {
        super(db, SCHEMA_VERSION);
        a(WeightLogDao.class);
        a(DailyDao.class);
        a(TrainingDao.class);
        a(LocationDataDao.class);
        a(MyDeviceDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(a, org.b.a.b.d_2.Session, c);
    }
    
}
