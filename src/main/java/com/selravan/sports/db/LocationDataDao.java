/*
 * Stores LocationData records in the LOCATION_DATA table through greenDAO's AbstractDao; each
 * record has a group id, MAC address, datetime text, latitude, longitude, mode, step count, rate,
 * altitude and description. The base DAO's untyped overrides cast and delegate to typed methods.
 * These bind fields to 1-based statement slots, rebuild entities from cursor columns and write the
 * inserted row id back. Eleven columns share one order across Properties, createTable, both bind
 * methods and readEntity, so a change must be made identically in each.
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
 * DAO for table "LOCATION_DATA".
*/
public class LocationDataDao extends AbstractDao {

    /**
     * Must match the table name in createTable's SQL.
     */
    public static final String TABLENAME = "LOCATION_DATA";

    /**
     * Properties of entity LocationData.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 give each column's position. readEntity reads offset plus the ordinal,
         * and the bind methods use the ordinal plus one. GROUP_ID comes second here, unlike DAILY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Datetime = new Property(3, String.class, "datetime", false, "DATETIME");
        /**
         * Lat and Lng are Double over REAL columns, so they go through bindDouble and getDouble
         * without narrowing, unlike the Float altitude.
         */
        public final static Property Lat = new Property(4, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(5, Double.class, "lng", false, "LNG");
        public final static Property Mode = new Property(6, String.class, "mode", false, "MODE");
        public final static Property Step = new Property(7, Integer.class, "step", false, "STEP");
        public final static Property HRate = new Property(8, Integer.class, "hRate", false, "H_RATE");
        public final static Property Altitude = new Property(9, Float.class, "altitude", false, "ALTITUDE");
        public final static Property Description = new Property(10, String.class, "description", false, "DESCRIPTION");
    }


    public LocationDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, a repeat call on an existing LOCATION_DATA table does nothing. With false,
        // SQLite raises an error if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: groupId
                "\"MAC_ADDRESS\" TEXT," + // 2: macAddress
                "\"DATETIME\" TEXT," + // 3: datetime
                "\"LAT\" REAL," + // 4: lat
                "\"LNG\" REAL," + // 5: lng
                "\"MODE\" TEXT," + // 6: mode
                "\"STEP\" INTEGER," + // 7: step
                "\"H_RATE\" INTEGER," + // 8: hRate
                "\"ALTITUDE\" REAL," + // 9: altitude
                "\"DESCRIPTION\" TEXT);"); // 10: description
    }

    // Untyped overrides of the base DAO, delegating to the typed methods below.
    @Override
    public Object getKey(Object entity) {
        // Any other type throws ClassCastException, while null passes through to the typed null
        // check.
        return getKey((LocationData) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((LocationData) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // Uses bindStatementValues, whose body matches the DatabaseStatement bind, so both must be
        // edited together.
        bindStatementValues(stmt, (LocationData) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (LocationData) entity);
    }

    protected final void bindValues(DatabaseStatement stmt, LocationData entity) {
        // Clearing resets all eleven slots to NULL, so a reused statement keeps nothing from the
        // previous entity.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, and SQLite then assigns the INTEGER PRIMARY KEY on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        // Index 3 is MAC_ADDRESS, the column at position 2.
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
 
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(4, datetime);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(5, lat);
        }
 
        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(6, lng);
        }
 
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(7, mode);
        }
 
        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(8, step);
        }
 
        // The property named hRate is read through getHeartRate and bound to slot 9, which is
        // column H_RATE at position 8.
        Integer hRate = entity.getHeartRate();
        if (hRate != null) {
            stmt.bindLong(9, hRate);
        }
 
        // The float altitude is widened to double for bindDouble and comes back through getFloat.
        Float altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(10, altitude);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            // Slot 11 is the last, for the eleventh column, DESCRIPTION.
            stmt.bindString(11, description);
        }
    }

    /**
     * Same layout as the DatabaseStatement bind, but for a raw SQLiteStatement; clearing first
     * again stops values from one entity leaking into the next.
     */
    protected final void bindStatementValues(SQLiteStatement stmt, LocationData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
 
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(4, datetime);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(5, lat);
        }
 
        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(6, lng);
        }
 
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(7, mode);
        }
 
        Integer step = entity.getStep();
        if (step != null) {
            stmt.bindLong(8, step);
        }
 
        Integer hRate = entity.getHeartRate();
        if (hRate != null) {
            stmt.bindLong(9, hRate);
        }
 
        Float altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(10, altitude);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(11, description);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than the number getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Reads eleven columns starting at offset, so it also works when these columns sit after
     * others in a cursor. The isNull tests keep NULL distinct from zero; for example, LAT NULL
     * with LNG 0.0 gives lat null and lng 0.0.
     */
    public LocationData readEntity(Cursor cursor, int offset) {
        LocationData entity = new LocationData(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // macAddress
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // datetime
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // lat
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // lng
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mode
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // step
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // hRate
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // altitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // description
        );
        return entity;
    }

    /** Only refresh reads into an existing entity, and nothing here calls it. */
    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        // Every call throws, so filling an existing LocationData from a cursor is not possible
        // through this DAO.
        throw new UnsupportedOperationException("refresh is not supported");
    }
    
    /**
     * For rowId 7 the entity's id becomes 7 and 7L is returned to the base DAO.
     */
    protected final Long updateKeyAfterInsert(LocationData entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one that has not been inserted yet and has no
     * id.
     */
    public Long getKey(LocationData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** An entity has a key when getKey gives a non-null id. */
    @Override
    protected boolean hasKey(Object entity) {
        // A null entity gives false; an object of another type throws ClassCastException in the
        // cast.
        return getKey(entity) != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // This fixed true reports LocationData entities to the base DAO as updatable.
        return true;
    }
    
}
