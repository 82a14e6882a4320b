/*
 * Creates the five entity tables and registers their DAOs for greenDAO. OpenHelper builds every
 * table when the database file is first created, and DevOpenHelper answers a version change by
 * dropping and rebuilding them. A DaoMaster built on an open database registers each DAO class so
 * its config lands in daoConfigMap, and newSession then hands that map to a DaoSession.
 */
package com.selravan.sports.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes the helper run onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true the generated SQL gains IF NOT EXISTS, so running this over tables
        // that already exist does not fail.
        WeightLogDao.createTable(db, ifNotExists);
        DailyDao.createTable(db, ifNotExists);
        TrainingDao.createTable(db, ifNotExists);
        LocationDataDao.createTable(db, ifNotExists);
        MyDeviceDao.createTable(db, ifNotExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /** Creates all tables when the database is first created. */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // The database is brand new here, so plain CREATE TABLE is used.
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
            // This list must name the same five tables as createAllTables, because onCreate then
            // runs CREATE TABLE without IF NOT EXISTS and fails on any table left in place.
            for (String table : new String[]{WeightLogDao.TABLENAME, DailyDao.TABLENAME, TrainingDao.TABLENAME,
                    LocationDataDao.TABLENAME, MyDeviceDao.TABLENAME}) {
                // Table names are quoted the same way the createTable statements quote them.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
            }
            // Rebuilds every table, now empty.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DailyDao, LocationDataDao and MyDeviceDao extend the raw AbstractDao, so their classes
        // are passed as a raw Class.
        registerDaoClass(WeightLogDao.class);
        registerDaoClass((Class) DailyDao.class);
        registerDaoClass(TrainingDao.class);
        registerDaoClass((Class) LocationDataDao.class);
        registerDaoClass((Class) MyDeviceDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key returns the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope, for example IdentityScopeType.None to disable
        // caching.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
