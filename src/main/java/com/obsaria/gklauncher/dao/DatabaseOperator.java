/*
 * Reads and writes package names in the ikan_launcher table through the shared DatabaseHelper.
 * Each operation fetches a handle through getWritableDb or getReadableDb instead of using the
 * database field. open fills that field at construction, and recoverFromDiskIoErrorIfNeed closes
 * and reopens it after disk I/O errors. Failures are logged and turned into no-ops, empty lists or
 * false rather than thrown. insert checks isPackageExists first, so each package name is stored
 * once.
 */
package com.obsaria.gklauncher.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsaria.gklauncher.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseOperator {

    public SQLiteDatabase database;
    public Context context;
    public DatabaseHelper helper;
    /**
     * Newest rows come first, because _id grows with each insert.
     */
    public String orderBy = "_id DESC";

    public DatabaseOperator(Context context) {
        this.context = context;
        open();
    }

    public void insert(String packageName) {
        if (packageName == null || packageName.isEmpty()) return;
        // Duplicate names are skipped. The existence check and the insert are separate statements,
        // not one transaction.
        if (isPackageExists(packageName)) return;
        SQLiteDatabase db = getWritableDb();
        // db is null when neither handle can be opened, and then nothing is written.
        if (db == null) return;
        ContentValues values = new ContentValues();
        values.put("packagename", packageName);
        try {
            db.insert("ikan_launcher", "_id", values);
        } catch (SQLiteException e) {
            LogUtils.logMessage("DB insert failed: " + e.getMessage());
        }
    }

    public void delete(String packageName) {
        if (packageName == null || packageName.isEmpty()) return;
        SQLiteDatabase db = getWritableDb();
        if (db == null) return;
        try {
            // Removes every row with that name. An unknown name deletes nothing.
            db.delete("ikan_launcher", "packagename=?", new String[]{packageName});
        } catch (SQLiteException e) {
            LogUtils.logMessage("DB delete failed: " + e.getMessage());
        }
    }

    public void open() {
        helper = DatabaseHelper.getInstance(context);
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtils.logMessage("DB writable open failed: " + e.getMessage());
            // Recovery runs before the readable retry, so leftover -wal and -shm files are already
            // removed when the file is reopened.
            recoverFromDiskIoErrorIfNeed(e);
            // Try readable as a last resort
            try {
                database = helper.getReadableDatabase();
            } catch (SQLiteException e2) {
                LogUtils.logMessage("DB readable open failed: " + e2.getMessage());
                database = null;
            }
        }
    }

    public List<String> getAllPackageNames() {
        List<String> packageNames = new ArrayList<>();
        SQLiteDatabase db = getReadableDb();
        if (db == null) return packageNames;
        Cursor cursor = null;
        try {
            cursor = db.query("ikan_launcher", null, null, null, null, null, orderBy);
            while (cursor.moveToNext()) {
                // Results follow orderBy. For example, inserting "a" and then "b" returns ["b",
                // "a"].
                packageNames.add(cursor.getString(cursor.getColumnIndex("packagename")));
            }
        } catch (SQLiteException e) {
            LogUtils.logMessage("DB query list failed: " + e.getMessage());
            recoverFromDiskIoErrorIfNeed(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return packageNames;
    }

    public final boolean isPackageExists(String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        SQLiteDatabase db = getReadableDb();
        if (db == null) return false;
        Cursor cursor = null;
        try {
            String sql = "packagename=?";
            String[] selectionArgs = new String[]{packageName};
            cursor = db.query("ikan_launcher", null, sql, selectionArgs, null, null, null);
            // The query is not limited; moveToNext only checks whether at least one matching row
            // exists.
            final boolean exists = cursor.moveToNext();
            if (exists) {
                LogUtils.logMessage(packageName + "is Exist in DB");
            }
            return exists;
        } catch (SQLiteException e) {
            LogUtils.logMessage("DB query exists failed: " + e.getMessage());
            recoverFromDiskIoErrorIfNeed(e);
            // An error is reported as "not present", so insert will then go on and attempt the
            // write.
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // ---- Internal helpers ----
    private SQLiteDatabase getWritableDb() {
        try {
            return helper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtils.logMessage("DB writable failed, fallback readable: " + e.getMessage());
            recoverFromDiskIoErrorIfNeed(e);
            // Falls back to a readable handle so callers still get a database, or null if that
            // fails too.
            return getReadableDb();
        }
    }

    private SQLiteDatabase getReadableDb() {
        try {
            return helper.getReadableDatabase();
        } catch (SQLiteException e) {
            LogUtils.logMessage("DB readable failed: " + e.getMessage());
            recoverFromDiskIoErrorIfNeed(e);
            return null;
        }
    }

    private void recoverFromDiskIoErrorIfNeed(SQLiteException e) {
        if (e == null) return;
        String msg = e.getMessage();
        if (msg == null) return;
        String lower = msg.toLowerCase();
        // Only messages containing "sqlite_ioerr_shmsize" or "disk i/o" after lowercasing trigger
        // recovery. For example, "disk I/O error" matches, while "no such table" is only logged by
        // the caller.
        if (lower.contains("sqlite_ioerr_shmsize") || lower.contains("disk i/o")) {
            try {
                // This is the same connection the helper singleton caches. Once it is closed, the
                // helper's next get...Database call opens the file anew.
                if (database != null && database.isOpen()) {
                    database.close();
                }
            } catch (Throwable ignored) {
            }
            // Remove WAL/SHM files if any
            cleanupWalShmFiles();
            // Reopen readable DB
            try {
                database = helper.getReadableDatabase();
            } catch (Throwable t) {
                LogUtils.logMessage("DB reopen after IOERR failed: " + t.getMessage());
                database = null;
            }
        }
    }

    private void cleanupWalShmFiles() {
        try {
            // The -shm and -wal sidecar files sit beside the database file under the same base
            // path.
            File dbFile = context.getDatabasePath("app_launcher");
            if (dbFile == null) return;
            File shm = new File(dbFile.getPath() + "-shm");
            if (shm.exists()) shm.delete();
            File wal = new File(dbFile.getPath() + "-wal");
            if (wal.exists()) wal.delete();
        } catch (Throwable t) {
            LogUtils.logMessage("DB cleanup wal/shm failed: " + t.getMessage());
        }
    }
}
