/*
 * Opens the database through the generated DevOpenHelper, but replaces its upgrade step with a
 * MigrationHelper migration over the two DAO tables listed at the end of the call.
 */
package com.galmelix.dhealth.greendao.dbsupport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galmelix.dhealth.greendao.DaoMaster;
import com.galmelix.dhealth.greendao.EncylopeABeanDao;
import com.galmelix.dhealth.greendao.NounBeanDao;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.DevOpenHelper {
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    //数据库升级需回调的方法
    @Override
    public void onUpgrade(final Database db,final int oldVersion,final int newVersion) {
        // The listener hands table recreation to DaoMaster's generated createAllTables and
        // dropAllTables, so the migration rebuilds tables from the current generated schema.
        MigrationHelper.migrate(db,new MigrationHelper.ReCreateAllTableListener(){
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                //创建所有的表
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                //删除所有的表
                DaoMaster.dropAllTables(db, ifExists);
            }
        },EncylopeABeanDao.class,NounBeanDao.class);//更新的表。
    }
}
