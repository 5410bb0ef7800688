/*
 * Sets up the greenDAO schema at version 1 with three entity tables. Static helpers create or drop
 * each table through its DAO, and the open helper runs table creation when a database is first
 * created. The DaoMaster constructor registers the three DAO classes, and each newSession call
 * builds a DaoSession from the shared db and config map. DaoSession looks up each DAO class in
 * that map, so every DAO it uses must be registered here.
 */
package com.galmelix.dhealth.greendao;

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
     * Passed both to the open helper, which uses it as the database version, and to the
     * superclass.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The flag goes straight to each DAO; with ifNotExists false, an existing table makes its
        // CREATE statement fail.
        DeviceOrmonBeanDao.createTable(db, ifNotExists);
        EncylopeABeanDao.createTable(db, ifNotExists);
        NounBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        DeviceOrmonBeanDao.dropTable(db, ifExists);
        EncylopeABeanDao.dropTable(db, ifExists);
        NounBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * Declared abstract, so it is only usable through a subclass; it fixes the version to
     * SCHEMA_VERSION and builds all tables on first creation.
     */
    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false because onCreate runs on a brand-new database, where none of the tables exist
            // yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database so both constructors end in the Database-based one.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which newSession hands on; DaoSession reads one config
        // per registered class from it.
        registerDaoClass(DeviceOrmonBeanDao.class);
        registerDaoClass(EncylopeABeanDao.class);
        registerDaoClass(NounBeanDao.class);
    }
    
    public DaoSession newSession() {
        // Uses a session-wide identity scope, so entities loaded by key are cached for the life of
        // the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
