package com.selravan.sports.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps WeightLog objects to rows of WEIGHT_LOG. Positions in Properties, createTable, the bind
 * methods and readEntity must agree: position n binds at index n + 1 and is read at offset + n.
 */
public class WeightLogDao extends AbstractDao<com.selravan.sports.db.WeightLog, java.lang.Long> {

    public static final String TABLENAME = "WEIGHT_LOG";

    /**
     * Properties of entity WeightLog.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Weight = new Property(2, Float.class, "weight", false, "WEIGHT");
        /**
         * creationDate is a Long kept in an INTEGER column, so the full 64-bit value is stored and
         * read back with getLong.
         */
        public final static Property CreationDate = new Property(3, Long.class, "creationDate", false, "CREATION_DATE");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
    }

    ;


    public WeightLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creation fails if WEIGHT_LOG already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEIGHT_LOG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"WEIGHT\" REAL," + // 2: weight
                "\"CREATION_DATE\" INTEGER," + // 3: creationDate
                "\"DESCRIPTION\" TEXT);"); // 4: description
    }

    /** Binds the entity's column values to the database statement. */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WeightLog entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        Float weight = entity.getWeight();
        if (weight != null) {
            stmt.bindDouble(3, weight);
        }

        Long creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(4, creationDate);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
    }

    /** Binds the entity's column values to the SQLite statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WeightLog entity) {
        // Null fields are skipped below, so earlier bindings must be cleared; otherwise a reused
        // statement would keep the previous entity's values.
        stmt.clearBindings();

        // A null id is left unbound so the AUTOINCREMENT key assigns one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        Float weight = entity.getWeight();
        if (weight != null) {
            // Widened to double for the REAL column, so the stored value can differ slightly from
            // the float's decimal form. getFloat narrows it back on read.
            stmt.bindDouble(3, weight);
        }

        Long creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(4, creationDate);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
    }

    /** Reads the primary key from the cursor row. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Reads a whole entity from the cursor row. */
    @Override
    public WeightLog readEntity(Cursor cursor, int offset) {
        // NULL columns stay null instead of becoming 0. Arguments follow the constructor order,
        // which matches the column positions.
        WeightLog entity = new WeightLog( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // weight
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // creationDate
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // description
        );
        return entity;
    }

    /** Only refresh reads into an existing entity, and nothing here calls it. */
    @Override
    protected void readEntity(Cursor cursor, WeightLog entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    /** Stores the generated row id as the entity's key. */
    @Override
    protected final Long updateKeyAfterInsert(WeightLog entity, long rowId) {
        // Mutates the passed entity so it carries its generated key.
        entity.setId(rowId);
        return rowId;
    }

    /** Returns the entity's primary key. */
    @Override
    public Long getKey(WeightLog entity) {
        // Returns null for a null entity and for an entity that has not been given an id.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** An entity has a key when getKey gives a non-null id. */
    @Override
    protected boolean hasKey(WeightLog entity) {
        return getKey(entity) != null;
    }

    /** Entities of this table can be updated. */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
