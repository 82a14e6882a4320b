package com.selravan.sports.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps Training objects to rows of the TRAINING table. Column positions in Properties,
 * createTable, both bind methods and readEntity must stay aligned: the column at position n is
 * bound at index n + 1 and read at offset + n.
 */
public class TrainingDao extends AbstractDao<com.selravan.sports.db.Training, java.lang.Long> {

    /**
     * Must match the table name written in createTable.
     */
    public static final String TABLENAME = "TRAINING";

    /**
     * Properties of entity Training.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. Id is the only property flagged as key, and
         * it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property BeginTime = new Property(2, String.class, "beginTime", false, "BEGIN_TIME");
        public final static Property EndTime = new Property(3, String.class, "endTime", false, "END_TIME");
        public final static Property Step = new Property(4, Integer.class, "step", false, "STEP");
        public final static Property Distance = new Property(5, Integer.class, "distance", false, "DISTANCE");
        /**
         * Example: Calories sits at position 6, so it is bound at index 7 and read at offset + 6.
         */
        public final static Property Calories = new Property(6, Float.class, "calories", false, "CALORIES");
        public final static Property Mode = new Property(7, String.class, "mode", false, "MODE");
        public final static Property GroupId = new Property(8, String.class, "groupId", false, "GROUP_ID");
        public final static Property Description = new Property(9, String.class, "description", false, "DESCRIPTION");
    }

    ;


    public TrainingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRAINING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"BEGIN_TIME\" TEXT," + // 2: beginTime
                "\"END_TIME\" TEXT," + // 3: endTime
                "\"STEP\" INTEGER," + // 4: step
                "\"DISTANCE\" INTEGER," + // 5: distance
                "\"CALORIES\" REAL," + // 6: calories
                "\"MODE\" TEXT," + // 7: mode
                "\"GROUP_ID\" TEXT," + // 8: groupId
                "\"DESCRIPTION\" TEXT);"); // 9: description
    }

    /** Binds the entity's column values to the database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Training entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so the AUTOINCREMENT key lets SQLite choose the
        // row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }

        String beginTime = entity.getBeginTime();
        if (beginTime != null) {
            stmt.bindString(3, beginTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(4, endTime);
        }

        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(5, step);
        }

        Integer distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(6, distance);
        }

        Float calories = entity.getCalories();
        if (calories != null) {
            stmt.bindDouble(7, calories);
        }

        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(8, mode);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(9, groupId);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
    }

    /** Binds the entity's column values to the SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Training entity) {
        // Needed because null fields below are skipped rather than bound. Without it, a reused
        // statement would keep the previous entity's values instead of writing NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }

        String beginTime = entity.getBeginTime();
        if (beginTime != null) {
            stmt.bindString(3, beginTime);
        }

        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(4, endTime);
        }

        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(5, step);
        }

        Integer distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(6, distance);
        }

        Float calories = entity.getCalories();
        if (calories != null) {
            // The float is widened to double for the REAL column, so 0.1f is stored as
            // 0.10000000149011612. getFloat in readEntity narrows it back.
            stmt.bindDouble(7, calories);
        }

        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(8, mode);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(9, groupId);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
    }

    /** Reads the primary key from the cursor row. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Reads a whole entity from the cursor row. */
    @Override
    public Training readEntity(Cursor cursor, int offset) {
        // Each isNull check keeps a NULL column as null instead of turning it into a default
        // number. Arguments follow the constructor's parameter order, which matches the column
        // positions.
        Training entity = new Training( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // beginTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // endTime
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // step
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // distance
                cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // calories
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mode
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // groupId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // description
        );
        return entity;
    }

    /** Only refresh reads into an existing entity, and nothing here calls it. */
    @Override
    protected void readEntity(Cursor cursor, Training entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    /** Stores the generated row id as the entity's key. */
    @Override
    protected final Long updateKeyAfterInsert(Training entity, long rowId) {
        // Mutates the passed entity so it carries its new key.
        entity.setId(rowId);
        return rowId;
    }

    /** Returns the entity's primary key. */
    @Override
    public Long getKey(Training entity) {
        // Returns null both for a null entity and for an entity that has no id yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** An entity has a key when getKey gives a non-null id. */
    @Override
    protected boolean hasKey(Training entity) {
        return getKey(entity) != null;
    }

    /** Entities of this table can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
