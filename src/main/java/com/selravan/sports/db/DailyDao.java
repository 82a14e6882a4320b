package com.selravan.sports.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "DAILY".
*/
public class DailyDao extends org.b.a.a_2 {

    /**
     * Must match the quoted table name in createTable, because queries built from this constant
     * address that table.
     */
    public static final String TABLENAME = "DAILY";

    /**
     * Properties of entity Daily.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The first number of each property is its column position and must follow the order of
         * createTable and readEntity. Id is 0 and Description is 19, and the bind methods use
         * position plus one.
         */
        public final static org.b.a.g Id = new org.b.a.g(0, Long.class, "id", true, "_id");
        public final static org.b.a.g MacAddress = new org.b.a.g(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static org.b.a.g Date = new org.b.a.g(2, String.class, "date", false, "DATE");
        public final static org.b.a.g WalkStep = new org.b.a.g(3, Integer.class, "walkStep", false, "WALK_STEP");
        public final static org.b.a.g RunStep = new org.b.a.g(4, Integer.class, "runStep", false, "RUN_STEP");
        public final static org.b.a.g ClimbStep = new org.b.a.g(5, Integer.class, "climbStep", false, "CLIMB_STEP");
        public final static org.b.a.g WalkDistance = new org.b.a.g(6, Integer.class, "walkDistance", false, "WALK_DISTANCE");
        public final static org.b.a.g RunDistance = new org.b.a.g(7, Integer.class, "runDistance", false, "RUN_DISTANCE");
        public final static org.b.a.g ClimbDistance = new org.b.a.g(8, Integer.class, "climbDistance", false, "CLIMB_DISTANCE");
        public final static org.b.a.g RideDistance = new org.b.a.g(9, Integer.class, "rideDistance", false, "RIDE_DISTANCE");
        public final static org.b.a.g WalkTime = new org.b.a.g(10, Integer.class, "walkTime", false, "WALK_TIME");
        public final static org.b.a.g RunTime = new org.b.a.g(11, Integer.class, "runTime", false, "RUN_TIME");
        public final static org.b.a.g ClimbTime = new org.b.a.g(12, Integer.class, "climbTime", false, "CLIMB_TIME");
        public final static org.b.a.g RideTime = new org.b.a.g(13, Integer.class, "rideTime", false, "RIDE_TIME");
        public final static org.b.a.g WalkCalories = new org.b.a.g(14, Float.class, "walkCalories", false, "WALK_CALORIES");
        public final static org.b.a.g RunCalories = new org.b.a.g(15, Float.class, "runCalories", false, "RUN_CALORIES");
        public final static org.b.a.g ClimbCalories = new org.b.a.g(16, Float.class, "climbCalories", false, "CLIMB_CALORIES");
        public final static org.b.a.g RideCalories = new org.b.a.g(17, Float.class, "rideCalories", false, "RIDE_CALORIES");
        public final static org.b.a.g GroupId = new org.b.a.g(18, String.class, "groupId", false, "GROUP_ID");
        public final static org.b.a.g Description = new org.b.a.g(19, String.class, "description", false, "DESCRIPTION");
    }


    public DailyDao(org.b.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.b.a.a.a_2 db, boolean ifNotExists) {
        // With false, a plain CREATE TABLE is issued, and SQLite raises an error if DAILY already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ever-increasing ids that are never reused after a
        // row is deleted.
        db.a("CREATE TABLE " + constraint + "\"DAILY\" (" +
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
    public Object a(Object entity) {
        return getKey((Daily) entity);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((Daily) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindStatementValues(stmt, (Daily) entity);
    }

    @Override
    protected void a(org.b.a.a.c_2 stmt, Object entity) {
        bindValues(stmt, (Daily) entity);
    }

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    /**
     * Binds the same twenty values at the same indexes as bindStatementValues, so any change to
     * the column order must be made in both methods. Null fields are skipped rather than bound.
     */
    protected final void bindValues(org.b.a.a.c_2 stmt, Daily entity) {
        stmt.d();
 
        // A null id is left unbound, so on insert SQLite stores NULL in the INTEGER PRIMARY KEY
        // and assigns a fresh rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
 
        // The index alone decides the target column, whatever the getter is called. Index 2 is
        // MAC_ADDRESS, because column position 1 plus one gives 2.
        String macAddress = entity.getUserId();
        if (macAddress != null) {
            stmt.a(2, macAddress);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.a(3, date);
        }
 
        Integer walkStep = entity.getStep();
        if (walkStep != null) {
            stmt.a(4, walkStep);
        }
 
        Integer runStep = entity.getDistance();
        if (runStep != null) {
            stmt.a(5, runStep);
        }
 
        Integer climbStep = entity.getMinHeartRate();
        if (climbStep != null) {
            stmt.a(6, climbStep);
        }
 
        Integer walkDistance = entity.getMaxHeartRate();
        if (walkDistance != null) {
            stmt.a(7, walkDistance);
        }
 
        Integer runDistance = entity.getAvgHeartRate();
        if (runDistance != null) {
            stmt.a(8, runDistance);
        }
 
        Integer climbDistance = entity.getSportMinutes();
        if (climbDistance != null) {
            stmt.a(9, climbDistance);
        }
 
        Integer rideDistance = entity.getSleepMinutes();
        if (rideDistance != null) {
            stmt.a(10, rideDistance);
        }
 
        Integer walkTime = entity.getDeepSleepMinutes();
        if (walkTime != null) {
            stmt.a(11, walkTime);
        }
 
        Integer runTime = entity.getLightSleepMinutes();
        if (runTime != null) {
            stmt.a(12, runTime);
        }
 
        Integer climbTime = entity.getGoal();
        if (climbTime != null) {
            stmt.a(13, climbTime);
        }
 
        Integer rideTime = entity.getRank();
        if (rideTime != null) {
            stmt.a(14, rideTime);
        }
 
        Float walkCalories = entity.getWeight();
        if (walkCalories != null) {
            stmt.a(15, walkCalories);
        }
 
        Float runCalories = entity.getHeight();
        if (runCalories != null) {
            stmt.a(16, runCalories);
        }
 
        Float climbCalories = entity.getBmi();
        if (climbCalories != null) {
            stmt.a(17, climbCalories);
        }
 
        Float rideCalories = entity.getCalories();
        if (rideCalories != null) {
            stmt.a(18, rideCalories);
        }
 
        String groupId = entity.getRemark();
        if (groupId != null) {
            stmt.a(19, groupId);
        }
 
        String description = entity.getNote();
        if (description != null) {
            stmt.a(20, description);
        }
    }

    /**
     * Bindings on a SQLiteStatement persist between executions. Clearing them first means a field
     * skipped below as null is written as NULL rather than keeping the previous entity's value.
     */
    protected final void bindStatementValues(SQLiteStatement stmt, Daily entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String macAddress = entity.getUserId();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
 
        Integer walkStep = entity.getStep();
        if (walkStep != null) {
            stmt.bindLong(4, walkStep);
        }
 
        Integer runStep = entity.getDistance();
        if (runStep != null) {
            stmt.bindLong(5, runStep);
        }
 
        Integer climbStep = entity.getMinHeartRate();
        if (climbStep != null) {
            stmt.bindLong(6, climbStep);
        }
 
        Integer walkDistance = entity.getMaxHeartRate();
        if (walkDistance != null) {
            stmt.bindLong(7, walkDistance);
        }
 
        Integer runDistance = entity.getAvgHeartRate();
        if (runDistance != null) {
            stmt.bindLong(8, runDistance);
        }
 
        Integer climbDistance = entity.getSportMinutes();
        if (climbDistance != null) {
            stmt.bindLong(9, climbDistance);
        }
 
        Integer rideDistance = entity.getSleepMinutes();
        if (rideDistance != null) {
            stmt.bindLong(10, rideDistance);
        }
 
        Integer walkTime = entity.getDeepSleepMinutes();
        if (walkTime != null) {
            stmt.bindLong(11, walkTime);
        }
 
        Integer runTime = entity.getLightSleepMinutes();
        if (runTime != null) {
            stmt.bindLong(12, runTime);
        }
 
        Integer climbTime = entity.getGoal();
        if (climbTime != null) {
            stmt.bindLong(13, climbTime);
        }
 
        Integer rideTime = entity.getRank();
        if (rideTime != null) {
            stmt.bindLong(14, rideTime);
        }
 
        // The Float is widened to double for the REAL column. For example, 1.1f is bound as
        // 1.100000023841858 and reads back through getFloat as 1.1f.
        Float walkCalories = entity.getWeight();
        if (walkCalories != null) {
            stmt.bindDouble(15, walkCalories);
        }
 
        Float runCalories = entity.getHeight();
        if (runCalories != null) {
            stmt.bindDouble(16, runCalories);
        }
 
        Float climbCalories = entity.getBmi();
        if (climbCalories != null) {
            stmt.bindDouble(17, climbCalories);
        }
 
        Float rideCalories = entity.getCalories();
        if (rideCalories != null) {
            stmt.bindDouble(18, rideCalories);
        }
 
        String groupId = entity.getRemark();
        if (groupId != null) {
            stmt.bindString(19, groupId);
        }
 
        String description = entity.getNote();
        if (description != null) {
            stmt.bindString(20, description);
        }
    }

    /**
     * Reads only the id, at the same position readEntity uses for it. A NULL column yields null
     * rather than 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Column k of the entity is read at offset + k, so the row may carry other columns before it.
     * With offset 3, id comes from column 3 and description from column 22. Each isNull check
     * keeps NULL as null, because getInt or getFloat on NULL would not give null.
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
        return entity;
    }
    
    /**
     * Copies the rowid SQLite assigned into the entity so later updates and deletes find the same
     * row. For example, rowId 42 sets id to 42 and returns 42.
     */
    protected final Long updateKeyAfterInsert(Daily entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields null instead of throwing. An entity that was never inserted also yields
     * null through its unset id.
     */
    public Long getKey(Daily entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Always returns true for this DAO.
     */
    @Override    
    protected final boolean a() {
        return true;
    }
    
}
