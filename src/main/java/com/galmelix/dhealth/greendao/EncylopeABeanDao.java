/*
 * Persists AbCacheBean rows through greenDAO's AbstractDao. The Properties table gives each column
 * an ordinal, createTable and dropTable manage the table, bindValues writes an entity's thirteen
 * fields into a statement, and readEntity builds one back from a cursor. Column order is the
 * contract that ties these together: the property with ordinal n is bound at statement index n + 1
 * and read at cursor offset + n. After an insert, the new row id is written back into the entity
 * as its key.
 */
package com.galmelix.dhealth.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galmelix.dhealth.greendao.beans.AbCacheBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps AbCacheBean (a downloaded 3D atlas bundle) to table ENCYLOPE_ABEAN, keyed by the Long _id
 * column.
 */
public class EncylopeABeanDao extends AbstractDao<AbCacheBean, Long> {

    public static final String TABLENAME = "ENCYLOPE_ABEAN";

    public static class Properties {
        /**
         * Id is the primary-key property, mapped to _id, and every other property is a nullable
         * TEXT column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AbCode = new Property(1, String.class, "abCode", false, "AB_CODE");
        public final static Property AppVersion = new Property(2, String.class, "appVersion", false, "APP_VERSION");
        public final static Property ArtBundleCode = new Property(3, String.class, "artBundleCode", false, "ART_BUNDLE_CODE");
        public final static Property AtlasCode = new Property(4, String.class, "atlasCode", false, "ATLAS_CODE");
        public final static Property Category = new Property(5, String.class, "category", false, "CATEGORY");
        public final static Property CreateTime = new Property(6, String.class, "createTime", false, "CREATE_TIME");
        public final static Property RootNodeName = new Property(7, String.class, "rootNodeName", false, "ROOT_NODE_NAME");
        public final static Property Size = new Property(8, String.class, "size", false, "SIZE");
        public final static Property UpdateTime = new Property(9, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Url = new Property(10, String.class, "url", false, "URL");
        public final static Property Version = new Property(11, String.class, "version", false, "VERSION");
        /**
         * Adding a column means appending a Property with the next ordinal and extending
         * createTable, bindValues and readEntity at the same position.
         */
        public final static Property Path = new Property(12, String.class, "path", false, "PATH");
    }

    public EncylopeABeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement runs as CREATE TABLE IF NOT EXISTS, so calling it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENCYLOPE_ABEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"AB_CODE\" TEXT," +
                "\"APP_VERSION\" TEXT," +
                "\"ART_BUNDLE_CODE\" TEXT," +
                "\"ATLAS_CODE\" TEXT," +
                "\"CATEGORY\" TEXT," +
                "\"CREATE_TIME\" TEXT," +
                "\"ROOT_NODE_NAME\" TEXT," +
                "\"SIZE\" TEXT," +
                "\"UPDATE_TIME\" TEXT," +
                "\"URL\" TEXT," +
                "\"VERSION\" TEXT," +
                "\"PATH\" TEXT);");
    }

    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // This removes every cached row; with ifExists false, it fails when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENCYLOPE_ABEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AbCacheBean entity) {
        // Clearing comes first because a statement can be reused: any field left null below stays
        // unbound and goes in as SQL NULL instead of keeping a previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // With a null id nothing is bound at index 1, so SQLite picks the row id on insert.
            stmt.bindLong(1, id);
        }
        String abCode = entity.getAbCode();
        if (abCode != null) {
            // Example: AbCode has ordinal 1, so it is bound at index 2 here and read at offset + 1
            // in readEntity.
            stmt.bindString(2, abCode);
        }
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(3, appVersion);
        }
        String artBundleCode = entity.getArtBundleCode();
        if (artBundleCode != null) {
            stmt.bindString(4, artBundleCode);
        }
        String atlasCode = entity.getAtlasCode();
        if (atlasCode != null) {
            stmt.bindString(5, atlasCode);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(6, category);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }
        String rootNodeName = entity.getRootNodeName();
        if (rootNodeName != null) {
            stmt.bindString(8, rootNodeName);
        }
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(9, size);
        }
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(10, updateTime);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(11, url);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(12, version);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(13, path);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AbCacheBean entity) {
        // Wraps the platform statement so that both overloads share the single binding path above.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as null rather than the 0 that getLong would give.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public AbCacheBean readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, and offset is where this entity's columns begin in the
        // cursor; for example, with offset 0, SIZE at ordinal 8 is read from index 8.
        return new AbCacheBean(
            cursor.isNull(offset) ? null : cursor.getLong(offset),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    public void readEntity(Cursor cursor, AbCacheBean entity, int offset) {
        // Refreshes an existing instance by reading a new one and copying every field across, so
        // the caller's reference still points at the same object.
        AbCacheBean read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setAbCode(read.getAbCode());
        entity.setAppVersion(read.getAppVersion());
        entity.setArtBundleCode(read.getArtBundleCode());
        entity.setAtlasCode(read.getAtlasCode());
        entity.setCategory(read.getCategory());
        entity.setCreateTime(read.getCreateTime());
        entity.setRootNodeName(read.getRootNodeName());
        entity.setSize(read.getSize());
        entity.setUpdateTime(read.getUpdateTime());
        entity.setUrl(read.getUrl());
        entity.setVersion(read.getVersion());
        entity.setPath(read.getPath());
    }

    @Override
    protected final Long updateKeyAfterInsert(AbCacheBean entity, long rowId) {
        // rowId is the id SQLite assigned on insert, and storing it lets a later update or delete
        // of this entity address that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AbCacheBean entity) {
        // Returns null both for a null entity and for one that was never inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AbCacheBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update calls on this DAO rewrite existing rows.
        return true;
    }
}
