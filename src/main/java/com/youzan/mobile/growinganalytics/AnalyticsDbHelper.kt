/*
 * Provides one shared SQLite helper that holds three tables with the same layout: events, crash
 * and prof. Each table has an auto-increment id, a non-null text payload, a time, and integer
 * status, retry and priority columns that default to zero. Callers get the helper through
 * getInstance, which binds it to the application context. A schema version change drops all three
 * tables and builds them again, so any stored rows are lost. hasEnoughSpace checks the current
 * database file size against the smaller of free disk space and the storage monitor's limit.
 */
package com.youzan.mobile.growinganalytics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable
import java.io.File

internal class AnalyticsDbHelper private constructor(ctx: Context):
    ManagedSQLiteOpenHelper(ctx,
        DB_NAME, null, DB_VERSION) {

    /**
     * Resolved once at construction, so hasEnoughSpace and getDatabaseFile both read this same
     * path.
     */
    private val databaseFile = ctx.getDatabasePath(DB_NAME)
    private val storageMonitor = StorageMonitor.getInstance(ctx)

    companion object {

        // Lives for the whole process and is only assigned inside the synchronized getInstance.
        private var instance: AnalyticsDbHelper? = null

        // @Synchronized makes the null check and the creation one atomic step, so concurrent first
        // calls still produce a single helper.
        @Synchronized
        fun getInstance(context: Context): AnalyticsDbHelper {
            if (instance == null) {
                // The application context is used so the static field never holds on to a
                // shorter-lived context.
                instance = AnalyticsDbHelper(context.applicationContext)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {

        // With a null database there is nothing to build, so no table is created.
        if (db == null) {
            return
        }

        logger.log("create table ${Table.EVENTS.tableName}")
        // The true argument means the table is created only if it is absent, so running onCreate
        // again after onUpgrade or on an existing table does not fail.
        db.createTable(Table.EVENTS.tableName, true,
            Pair(Columns.ID, INTEGER + PRIMARY_KEY + AUTOINCREMENT),
            Pair(Columns.DATA, TEXT + NOT_NULL),
            Pair(Columns.TIME, INTEGER + NOT_NULL),
            Pair(Columns.STATUS, INTEGER + NOT_NULL + DEFAULT("0")),
            Pair(Columns.RETRY, INTEGER + NOT_NULL + DEFAULT("0")),
            Pair(Columns.PRIORITY, INTEGER + NOT_NULL + DEFAULT("0")))

        logger.log("create table ${Table.CRASH.tableName}")
        db.createTable(Table.CRASH.tableName, true,
            Pair(Columns.ID, INTEGER + PRIMARY_KEY + AUTOINCREMENT),
            Pair(Columns.DATA, TEXT + NOT_NULL),
            Pair(Columns.TIME, INTEGER + NOT_NULL),
            Pair(Columns.STATUS, INTEGER + NOT_NULL + DEFAULT("0")),
            Pair(Columns.RETRY, INTEGER + NOT_NULL + DEFAULT("0")),
            Pair(Columns.PRIORITY, INTEGER + NOT_NULL + DEFAULT("0")))

        logger.log("create table ${Table.PROF.tableName}")
        db.createTable(Table.PROF.tableName, true,
            Pair(Columns.ID, INTEGER + PRIMARY_KEY + AUTOINCREMENT),
            Pair(Columns.DATA, TEXT + NOT_NULL),
            Pair(Columns.TIME, INTEGER + NOT_NULL),
            Pair(Columns.STATUS, INTEGER + NOT_NULL + DEFAULT("0")),
            Pair(Columns.RETRY, INTEGER + NOT_NULL + DEFAULT("0")),
            Pair(Columns.PRIORITY, INTEGER + NOT_NULL + DEFAULT("0")))
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Each drop passes true so it does not fail when a table is missing, and then onCreate
        // rebuilds empty tables.
        db?.dropTable(Table.EVENTS.tableName, true)
        db?.dropTable(Table.CRASH.tableName, true)
        db?.dropTable(Table.PROF.tableName, true)
        onCreate(db)
    }

    fun hasEnoughSpace(): Boolean {
        if (databaseFile.exists()) {
            // For example, with 500 MB usable and a monitor limit of 10 MB the limit is 10 MB, so
            // a 12 MB file returns false.
            val maxSpace = Math.min(databaseFile.usableSpace, storageMonitor.getMaxSpace())
            return maxSpace >= databaseFile.length()
        }
        // A database file that does not exist yet holds no data, so it always counts as having
        // enough space.
        return true
    }

    fun getDatabaseFile(): File {
        return databaseFile
    }
}
