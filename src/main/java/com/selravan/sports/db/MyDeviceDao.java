/*
 * Persists MyDevice records in MY_DEVICE through greenDAO's AbstractDao; each record has two
 * address strings, a name, a sync time and a description. Untyped overrides cast and pass to typed
 * bind, read and key methods. The sync time is the only converted value: a Date is stored as epoch
 * milliseconds in an INTEGER column and is rebuilt as a Date on read. The six columns keep one
 * order in Properties, createTable, both bind methods and readEntity.
 */
package com.selravan.sports.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "MY_DEVICE".
*/
public class MyDeviceDao extends AbstractDao {

    public static final String TABLENAME = "MY_DEVICE";

    /**
     * Properties of entity MyDevice.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bt_address = new Property(1, String.class, "bt_address", false, "BT_ADDRESS");
        public final static Property Bt_le_address = new Property(2, String.class, "bt_le_address", false, "BT_LE_ADDRESS");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * The property is declared as Date while the column is INTEGER. The conversion is done in
         * the bind methods and readEntity, not by the Property.
         */
        public final static Property Sync_datetime = new Property(4, Date.class, "sync_datetime", false, "SYNC_DATETIME");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
    }


    public MyDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, an existing MY_DEVICE table is left as it is. With false, SQLite raises an
        // error if it already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MY_DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BT_ADDRESS\" TEXT," + // 1: bt_address
                "\"BT_LE_ADDRESS\" TEXT," + // 2: bt_le_address
                "\"NAME\" TEXT," + // 3: name
                "\"SYNC_DATETIME\" INTEGER," + // 4: sync_datetime
                "\"DESCRIPTION\" TEXT);"); // 5: description
    }

    // Untyped overrides of the base DAO, delegating to the typed methods below.
    @Override
    public Object getKey(Object entity) {
        // Any other type throws ClassCastException. A null entity reaches the typed null check.
        return getKey((MyDevice) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((MyDevice) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // Goes through bindStatementValues, which must stay identical to the DatabaseStatement
        // bind below.
        bindStatementValues(stmt, (MyDevice) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (MyDevice) entity);
    }

    protected final void bindValues(DatabaseStatement stmt, MyDevice entity) {
        // Clearing resets all six slots to NULL, so fields left null do not keep values from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bt_address = entity.getBtAddress();
        if (bt_address != null) {
            stmt.bindString(2, bt_address);
        }
 
        String bt_le_address = entity.getBtLeAddress();
        if (bt_le_address != null) {
            stmt.bindString(3, bt_le_address);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        // The entity's getTime returns the Date, and Date.getTime turns it into milliseconds since
        // the epoch. A Date one second after the epoch is stored as 1000.
        Date sync_datetime = entity.getTime();
        if (sync_datetime != null) {
            stmt.bindLong(5, sync_datetime.getTime());
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
    }

    protected final void bindStatementValues(SQLiteStatement stmt, MyDevice entity) {
        // Same six-slot layout and Date conversion as the DatabaseStatement bind above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bt_address = entity.getBtAddress();
        if (bt_address != null) {
            stmt.bindString(2, bt_address);
        }
 
        String bt_le_address = entity.getBtLeAddress();
        if (bt_le_address != null) {
            stmt.bindString(3, bt_le_address);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Date sync_datetime = entity.getTime();
        if (sync_datetime != null) {
            stmt.bindLong(5, sync_datetime.getTime());
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than the number getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public MyDevice readEntity(Cursor cursor, int offset) {
        // A stored 1000 becomes new Date(1000), the same instant that was bound. A NULL
        // SYNC_DATETIME gives a null Date instead of the epoch.
        MyDevice entity = new MyDevice(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bt_address
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bt_le_address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // sync_datetime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // description
        );
        return entity;
    }

    /** Only refresh reads into an existing entity, and nothing here calls it. */
    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        // Every call throws, so refreshing an existing MyDevice from the database is not
        // supported.
        throw new UnsupportedOperationException("refresh is not supported");
    }
    
    /**
     * Writes the inserted row id into the entity and returns it boxed.
     */
    protected final Long updateKeyAfterInsert(MyDevice entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(MyDevice entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** An entity has a key when getKey gives a non-null id. */
    @Override
    protected boolean hasKey(Object entity) {
        // A null entity gives false; an object of another type throws ClassCastException.
        return getKey(entity) != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // This fixed true reports MyDevice entities to the base DAO as updatable.
        return true;
    }
    
}
