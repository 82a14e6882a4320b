/*
 * Maps Daily entities to rows of the DAILY SQLite table and back for greenDAO's AbstractDao, with
 * columns for per-day step, distance, time and calorie totals plus a MAC address, group id and
 * description. The base DAO calls the untyped overrides, which cast and pass on to the typed
 * methods. The bind methods copy entity fields into statement slots, readEntity and readKey build
 * values from cursor rows, and updateKeyAfterInsert writes the new row id back into the entity.
 * Properties, createTable, both bind methods and readEntity share one column order, so a column
 * change must be made in all five places at the same position.
 */
package com.selravan.sports.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DAILY".
*/
public class DailyDao extends AbstractDao {

    /**
     * Must equal the table name written into createTable's SQL, since both refer to the same
     * table.
     */
    public static final String TABLENAME = "DAILY";

    /**
     * Properties of entity Daily.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal must match the column's position in createTable and the offset used
         * for it in readEntity. Id is the only property flagged as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Date = new Property(2, String.class, "date", false, "DATE");
        public final static Property WalkStep = new Property(3, Integer.class, "walkStep", false, "WALK_STEP");
        public final static Property RunStep = new Property(4, Integer.class, "runStep", false, "RUN_STEP");
        public final static Property ClimbStep = new Property(5, Integer.class, "climbStep", false, "CLIMB_STEP");
        public final static Property WalkDistance = new Property(6, Integer.class, "walkDistance", false, "WALK_DISTANCE");
        public final static Property RunDistance = new Property(7, Integer.class, "runDistance", false, "RUN_DISTANCE");
        public final static Property ClimbDistance = new Property(8, Integer.class, "climbDistance", false, "CLIMB_DISTANCE");
        public final static Property RideDistance = new Property(9, Integer.class, "rideDistance", false, "RIDE_DISTANCE");
        public final static Property WalkTime = new Property(10, Integer.class, "walkTime", false, "WALK_TIME");
        public final static Property RunTime = new Property(11, Integer.class, "runTime", false, "RUN_TIME");
        public final static Property ClimbTime = new Property(12, Integer.class, "climbTime", false, "CLIMB_TIME");
        public final static Property RideTime = new Property(13, Integer.class, "rideTime", false, "RIDE_TIME");
        /**
         * The calorie properties are Float while their columns are REAL, so each value is widened
         * to double on the way in and narrowed back to float on the way out.
         */
        public final static Property WalkCalories = new Property(14, Float.class, "walkCalories", false, "WALK_CALORIES");
        public final static Property RunCalories = new Property(15, Float.class, "runCalories", false, "RUN_CALORIES");
        public final static Property ClimbCalories = new Property(16, Float.class, "climbCalories", false, "CLIMB_CALORIES");
        public final static Property RideCalories = new Property(17, Float.class, "rideCalories", false, "RIDE_CALORIES");
        public final static Property GroupId = new Property(18, String.class, "groupId", false, "GROUP_ID");
        public final static Property Description = new Property(19, String.class, "description", false, "DESCRIPTION");
    }


    /**
     * Hands the table configuration and session to the base DAO, which keeps them for every later
     * read and write.
     */
    public DailyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins CREATE TABLE IF NOT EXISTS "DAILY", so a second
        // call on an existing table does nothing. With false, SQLite raises an error if DAILY
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DAILY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"DATE\" TEXT," + // 2: date
                "\"WALK_STEP\" INTEGER," + // 3: walkStep
                "\"RUN_STEP\" INTEGER," + // 4: runStep
                "\"CLIMB_STEP\" INTEGER," + // 5: climbStep
                "\"WALK_DISTANCE\" INTEGER," + // 6: walkDistance
                "\"RUN_DISTANCE\" INTEGER," + // 7: runDistance
                "\"CLIMB_DISTANCE\" INTEGER," + // 8: climbDistance
                "\"RIDE_DISTANCE\" INTEGER," + // 9: rideDistance
                "\"WALK_TIME\" INTEGER," + // 10: walkTime
                "\"RUN_TIME\" INTEGER," + // 11: runTime
                "\"CLIMB_TIME\" INTEGER," + // 12: climbTime
                "\"RIDE_TIME\" INTEGER," + // 13: rideTime
                "\"WALK_CALORIES\" REAL," + // 14: walkCalories
                "\"RUN_CALORIES\" REAL," + // 15: runCalories
                "\"CLIMB_CALORIES\" REAL," + // 16: climbCalories
                "\"RIDE_CALORIES\" REAL," + // 17: rideCalories
                "\"GROUP_ID\" TEXT," + // 18: groupId
                "\"DESCRIPTION\" TEXT);"); // 19: description
    }

    // Untyped overrides of the base DAO, delegating to the typed methods below.
    @Override
    public Object getKey(Object entity) {
        // A non-Daily argument throws ClassCastException here. A null argument casts without error
        // and reaches the null check in the typed getKey.
        return getKey((Daily) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // Passes on the row id the base DAO received from the insert, so the entity gets its new
        // key.
        return updateKeyAfterInsert((Daily) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // This is the raw SQLiteStatement path, which goes through bindStatementValues. Its body
        // matches the DatabaseStatement bind below, so an edit to one must be copied to the other.
        bindStatementValues(stmt, (Daily) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        // The cast to Daily selects the typed overload below instead of calling this method again.
        bindValues(stmt, (Daily) entity);
    }

    protected final void bindValues(DatabaseStatement stmt, Daily entity) {
        // Statements are reused across entities, so clearing first resets every slot to NULL.
        // Without it, a null field would keep the value bound for the previous entity.
        stmt.clearBindings();
 
        // Bind slots are 1-based while property ordinals are 0-based, so each field goes to its
        // ordinal plus one. A null id leaves slot 1 NULL, and SQLite then picks a new row id for
        // the INTEGER PRIMARY KEY column on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The index alone decides the target column. Index 2 is MAC_ADDRESS, because column
        // position 1 plus one gives 2.
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
 
        // Integer counts widen to long for bindLong. readEntity narrows them back with getInt.
        Integer walkStep = entity.getWalkStep();
        if (walkStep != null) {
            stmt.bindLong(4, walkStep);
        }
 
        Integer runStep = entity.getRunStep();
        if (runStep != null) {
            stmt.bindLong(5, runStep);
        }
 
        Integer climbStep = entity.getClimbStep();
        if (climbStep != null) {
            stmt.bindLong(6, climbStep);
        }
 
        Integer walkDistance = entity.getWalkDistance();
        if (walkDistance != null) {
            stmt.bindLong(7, walkDistance);
        }
 
        Integer runDistance = entity.getRunDistance();
        if (runDistance != null) {
            stmt.bindLong(8, runDistance);
        }
 
        Integer climbDistance = entity.getClimbDistance();
        if (climbDistance != null) {
            stmt.bindLong(9, climbDistance);
        }
 
        Integer rideDistance = entity.getRideDistance();
        if (rideDistance != null) {
            stmt.bindLong(10, rideDistance);
        }
 
        Integer walkTime = entity.getWalkTime();
        if (walkTime != null) {
            stmt.bindLong(11, walkTime);
        }
 
        Integer runTime = entity.getRunTime();
        if (runTime != null) {
            stmt.bindLong(12, runTime);
        }
 
        Integer climbTime = entity.getClimbTime();
        if (climbTime != null) {
            stmt.bindLong(13, climbTime);
        }
 
        Integer rideTime = entity.getRideTime();
        if (rideTime != null) {
            stmt.bindLong(14, rideTime);
        }
 
        // Float values widen to double for bindDouble, so 0.1f is stored as about 0.10000000149.
        // readEntity's getFloat turns that back into 0.1f.
        Float walkCalories = entity.getWalkCalories();
        if (walkCalories != null) {
            stmt.bindDouble(15, walkCalories);
        }
 
        Float runCalories = entity.getRunCalories();
        if (runCalories != null) {
            stmt.bindDouble(16, runCalories);
        }
 
        Float climbCalories = entity.getClimbCalories();
        if (climbCalories != null) {
            stmt.bindDouble(17, climbCalories);
        }
 
        Float rideCalories = entity.getRideCalories();
        if (rideCalories != null) {
            stmt.bindDouble(18, rideCalories);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(19, groupId);
        }
 
        // Slot 20 is the last one, matching the twenty columns from _id through DESCRIPTION.
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(20, description);
        }
    }

    /**
     * Uses the same slot layout and null handling as the DatabaseStatement bind above, applied to
     * a raw SQLiteStatement. Clearing first again stops values from a previous entity from
     * remaining in unbound slots.
     */
    protected final void bindStatementValues(SQLiteStatement stmt, Daily entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
 
        Integer walkStep = entity.getWalkStep();
        if (walkStep != null) {
            stmt.bindLong(4, walkStep);
        }
 
        Integer runStep = entity.getRunStep();
        if (runStep != null) {
            stmt.bindLong(5, runStep);
        }
 
        Integer climbStep = entity.getClimbStep();
        if (climbStep != null) {
            stmt.bindLong(6, climbStep);
        }
 
        Integer walkDistance = entity.getWalkDistance();
        if (walkDistance != null) {
            stmt.bindLong(7, walkDistance);
        }
 
        Integer runDistance = entity.getRunDistance();
        if (runDistance != null) {
            stmt.bindLong(8, runDistance);
        }
 
        Integer climbDistance = entity.getClimbDistance();
        if (climbDistance != null) {
            stmt.bindLong(9, climbDistance);
        }
 
        Integer rideDistance = entity.getRideDistance();
        if (rideDistance != null) {
            stmt.bindLong(10, rideDistance);
        }
 
        Integer walkTime = entity.getWalkTime();
        if (walkTime != null) {
            stmt.bindLong(11, walkTime);
        }
 
        Integer runTime = entity.getRunTime();
        if (runTime != null) {
            stmt.bindLong(12, runTime);
        }
 
        Integer climbTime = entity.getClimbTime();
        if (climbTime != null) {
            stmt.bindLong(13, climbTime);
        }
 
        Integer rideTime = entity.getRideTime();
        if (rideTime != null) {
            stmt.bindLong(14, rideTime);
        }
 
        // These calorie slots, 15 to 18, must stay in step with the same slots in the other bind
        // method.
        Float walkCalories = entity.getWalkCalories();
        if (walkCalories != null) {
            stmt.bindDouble(15, walkCalories);
        }
 
        Float runCalories = entity.getRunCalories();
        if (runCalories != null) {
            stmt.bindDouble(16, runCalories);
        }
 
        Float climbCalories = entity.getClimbCalories();
        if (climbCalories != null) {
            stmt.bindDouble(17, climbCalories);
        }
 
        Float rideCalories = entity.getRideCalories();
        if (rideCalories != null) {
            stmt.bindDouble(18, rideCalories);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(19, groupId);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(20, description);
        }
    }

    /**
     * Reads only the _id column at the row's offset. A NULL becomes null rather than the number
     * getLong would return.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a Daily from twenty consecutive columns starting at offset, so the same method works
     * when the Daily columns follow other columns in a cursor. Each column is tested with isNull
     * first so that NULL becomes a null field. For example, a row with WALK_STEP NULL and RUN_STEP
     * 0 gives walkStep null and runStep 0. The constructor arguments must stay in column order.
     */
    public Daily readEntity(Cursor cursor, int offset) {
        Daily entity = new Daily(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // date
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // walkStep
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // runStep
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // climbStep
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // walkDistance
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // runDistance
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // climbDistance
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // rideDistance
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // walkTime
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // runTime
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // climbTime
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // rideTime
            cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14), // walkCalories
            cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15), // runCalories
            cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16), // climbCalories
            cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17), // rideCalories
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // groupId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // description
        );
        // Each call returns a new object, and nothing here caches or reuses entities.
        return entity;
    }

    /** Only refresh reads into an existing entity, and nothing here calls it. */
    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        // Every call throws UnsupportedOperationException, so any base-DAO operation that fills an
        // existing Daily from a cursor fails for this table.
        throw new UnsupportedOperationException("refresh is not supported");
    }
    
    /**
     * Sets the entity's id to the row id and returns it boxed. For rowId 42 the entity's id
     * becomes 42 and 42L is returned.
     */
    protected final Long updateKeyAfterInsert(Daily entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity instead of throwing, and also for an entity whose id is still
     * null.
     */
    public Long getKey(Daily entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** An entity has a key when getKey gives a non-null id. */
    @Override
    protected boolean hasKey(Object entity) {
        // Goes through the untyped getKey, so a non-Daily object throws ClassCastException and a
        // null entity gives false.
        return getKey(entity) != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // This fixed true reports every Daily entity to the base DAO as updatable.
        return true;
    }
    
}
