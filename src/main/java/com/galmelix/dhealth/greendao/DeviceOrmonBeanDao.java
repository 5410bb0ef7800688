/*
 * Maps DeviceBean objects to rows of the DEVICE_ORMON_BEAN table: an integer primary key plus four
 * nullable text columns for type, name, id and address. The Properties indexes give each column's
 * position, and the create statement, both bind methods and both cursor readers must follow that
 * same order. greenDAO calls bindValues to fill insert and update statements and readEntity to
 * build or refresh beans from query rows. It calls updateKeyAfterInsert to copy the new row id
 * back into the bean.
 */
package com.galmelix.dhealth.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galmelix.dhealth.greendao.beans.DeviceBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by the Long _id column, which SQLite fills in when the bean's id is null.
 */
public class DeviceOrmonBeanDao extends AbstractDao<DeviceBean, Long> {

    public static final String TABLENAME = "DEVICE_ORMON_BEAN";

    /**
     * Properties of entity DeviceBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index, which equals the cursor offset in readEntity and
         * is one less than the bind position; true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MDeviceType = new Property(1, String.class, "mDeviceType", false, "M_DEVICE_TYPE");
        public final static Property MDeviceName = new Property(2, String.class, "mDeviceName", false, "M_DEVICE_NAME");
        public final static Property MDeviceId = new Property(3, String.class, "mDeviceId", false, "M_DEVICE_ID");
        public final static Property MDeviceAddress = new Property(4, String.class, "mDeviceAddress", false, "M_DEVICE_ADDRESS");
    }


    public DeviceOrmonBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets creation run on a database that may already hold the table without
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_ORMON_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"M_DEVICE_TYPE\" TEXT," + // 1: mDeviceType
                "\"M_DEVICE_NAME\" TEXT," + // 2: mDeviceName
                "\"M_DEVICE_ID\" TEXT," + // 3: mDeviceId
                "\"M_DEVICE_ADDRESS\" TEXT);"); // 4: mDeviceAddress
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_ORMON_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceBean entity) {
        // Cleared first because the statement is reused between entities. Any field skipped below
        // as null then stays SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next row id on insert; that value
        // comes back through updateKeyAfterInsert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mDeviceType = entity.getDeviceType();
        if (mDeviceType != null) {
            // Bind positions are 1-based, so property index 1 (mDeviceType) binds at position 2.
            stmt.bindString(2, mDeviceType);
        }
 
        String mDeviceName = entity.getDeviceName();
        if (mDeviceName != null) {
            stmt.bindString(3, mDeviceName);
        }
 
        String mDeviceId = entity.getDeviceId();
        if (mDeviceId != null) {
            stmt.bindString(4, mDeviceId);
        }
 
        String mDeviceAddress = entity.getDeviceAddress();
        if (mDeviceAddress != null) {
            stmt.bindString(5, mDeviceAddress);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceBean entity) {
        // Same bindings for the platform statement type; both overloads must change together
        // whenever a column is added or reordered.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mDeviceType = entity.getDeviceType();
        if (mDeviceType != null) {
            stmt.bindString(2, mDeviceType);
        }
 
        String mDeviceName = entity.getDeviceName();
        if (mDeviceName != null) {
            stmt.bindString(3, mDeviceName);
        }
 
        String mDeviceId = entity.getDeviceId();
        if (mDeviceId != null) {
            stmt.bindString(4, mDeviceId);
        }
 
        String mDeviceAddress = entity.getDeviceAddress();
        if (mDeviceAddress != null) {
            stmt.bindString(5, mDeviceAddress);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so they can follow other
        // tables' columns in a join; column 0 is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeviceBean readEntity(Cursor cursor, int offset) {
        // The null checks keep SQL NULLs as Java nulls; for the id, getLong alone would return a
        // number instead of null.
        DeviceBean entity = new DeviceBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mDeviceType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mDeviceName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mDeviceId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // mDeviceAddress
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DeviceBean entity, long rowId) {
        // Example: a bean inserted with id null that SQLite stores as row 7 gets id 7, and 7 is
        // returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeviceBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    public void readEntity(Cursor cursor, DeviceBean entity, int offset) {
        // Refreshes an existing bean in place, with the same column order and null handling as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public boolean hasKey(DeviceBean entity) {
        // A bean counts as stored only once it has an id; greenDAO uses this, for example in save,
        // to choose between insert and update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows updates to write bean fields back to existing rows.
        return true;
    }

}
