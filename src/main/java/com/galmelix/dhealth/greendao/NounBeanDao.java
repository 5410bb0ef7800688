/*
 * Maps NounCacheBean objects to the NOUN_BEAN table, which has an integer primary key, a required
 * integer sequence number and a nullable text code. It follows the same flow as the device DAO.
 * bindValues fills insert and update statements, the readEntity overloads build or refresh beans
 * from a cursor, and updateKeyAfterInsert stores the generated row id on the bean.
 */
package com.galmelix.dhealth.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galmelix.dhealth.greendao.beans.NounCacheBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NounBeanDao extends AbstractDao<NounCacheBean, Long> {

    public static final String TABLENAME = "NOUN_BEAN";

    /**
     * Properties of entity NounCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Typed int.class, so SeqNo is handled as a primitive: it is bound and read without any
         * null check.
         */
        public final static Property SeqNo = new Property(1, int.class, "SeqNo", false, "SEQ_NO");
        public final static Property AtlasCode = new Property(2, String.class, "atlasCode", false, "ATLAS_CODE");
    }


    public NounBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SEQ_NO is NOT NULL to match the primitive field, so every insert has to bind position 2.
        db.execSQL("CREATE TABLE " + constraint + "\"NOUN_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SEQ_NO\" INTEGER NOT NULL ," + // 1: SeqNo
                "\"ATLAS_CODE\" TEXT);"); // 2: atlasCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOUN_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NounCacheBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound after clearBindings, so SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, which keeps the NOT NULL column filled on every insert or
        // update.
        stmt.bindLong(2, entity.getSeqNo());
 
        String atlasCode = entity.getAtlasCode();
        if (atlasCode != null) {
            stmt.bindString(3, atlasCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NounCacheBean entity) {
        // Mirror of the overload above for the platform statement type; keep the two in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSeqNo());
 
        String atlasCode = entity.getAtlasCode();
        if (atlasCode != null) {
            stmt.bindString(3, atlasCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 relative to offset holds the key; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NounCacheBean readEntity(Cursor cursor, int offset) {
        // SeqNo is read with getInt and no isNull check, relying on the NOT NULL column.
        NounCacheBean entity = new NounCacheBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // SeqNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // atlasCode
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NounCacheBean entity, long rowId) {
        // Example: a bean inserted with id null that lands at row 12 gets id 12, and 12 is
        // returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NounCacheBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    public void readEntity(Cursor cursor, NounCacheBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Same order as the constructor path: id, then SeqNo, then atlasCode at offsets 0 to 2.
        entity.setSeqNo(cursor.getInt(offset + 1));
        entity.setAtlasCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public boolean hasKey(NounCacheBean entity) {
        // A bean without an id is treated as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
