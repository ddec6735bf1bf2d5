/*
 * The open helper of the greenDAO database (BaseApplication.getDbHelper, "DeskTopTv.db").
 * DaoMaster.SchemaOpenHelper creates every table on a new database; this class handles a raised
 * SCHEMA_VERSION, which SchemaOpenHelper leaves to its subclasses, without losing the stored rows
 * (the home tiles and shortcut slots): tables that do not exist yet are created, and columns that
 * an older table lacks are added to it.
 */
package com.obsaria.gklauncher.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.HashSet;
import java.util.Set;

public class MyOpenHelper extends DaoMaster.SchemaOpenHelper {

    /**
     * The DAOs DaoMaster registers, whose tables an upgrade brings up to date.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends AbstractDao<?, ?>>[] DAO_CLASSES = new Class[]{
            AppListBeanDao.class, AppMenuBeanDao.class, ApplicationDirectDao.class,
            HomeDao.class, HomeApplicationDao.class, ProjectionDao.class};

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // 新增的表直接建出来，已有的表和数据保留
        DaoMaster.createAllTables(db, true);
        for (Class<? extends AbstractDao<?, ?>> daoClass : DAO_CLASSES) {
            addMissingColumns(db, new DaoConfig(db, daoClass));
        }
    }

    /**
     * Adds each property's column that the table does not have yet. A column of a primitive
     * property is NOT NULL in the schema, so it gets the default 0 for the existing rows.
     */
    private static void addMissingColumns(Database db, DaoConfig config) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + config.tablename + "\")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        for (Property property : config.properties) {
            if (columns.contains(property.columnName)) {
                continue;
            }
            String type = property.type == String.class ? "TEXT" : "INTEGER";
            String notNull = property.type.isPrimitive() ? " NOT NULL DEFAULT 0" : "";
            db.execSQL("ALTER TABLE \"" + config.tablename + "\" ADD COLUMN \"" + property.columnName + "\" " + type + notNull);
        }
    }
}
