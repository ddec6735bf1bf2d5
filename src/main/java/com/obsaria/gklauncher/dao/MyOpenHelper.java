/*
 * The open helper of the greenDAO database (BaseApplication.getDbHelper, "DeskTopTv.db").
 * DaoMaster.SchemaOpenHelper creates every table on a new database at SCHEMA_VERSION; no older
 * schema of this database exists, so a raised version keeps greenDAO's default (no change).
 */
package com.obsaria.gklauncher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MyOpenHelper extends DaoMaster.SchemaOpenHelper {

    public MyOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
