/*
 * Maps AppMenuBean entities (the entries of the home config's app menu) to and from the
 * APP_MENU_BEAN SQLite table for greenDAO's AbstractDao, in the same shape as
 * ApplicationDirectDao. The entity carries only its key, so the table has the _id column alone.
 */
package com.obsaria.gklauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obsaria.gklauncher.entity.AppMenuBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppMenuBeanDao extends AbstractDao<AppMenuBean, Long> {

	public static final String TABLENAME = "APP_MENU_BEAN";

	/**
	 * Properties of entity AppMenuBean.<br/>
	 * Id is the primary key, stored in column "_id".
	 */
	public static class Properties {
		public static final Property Id = new Property(0, Long.class, "id", true, "_id");
	}


	public AppMenuBeanDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"APP_MENU_BEAN\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_MENU_BEAN\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, AppMenuBean entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
	}

	@Override
	public final void bindValues(DatabaseStatement stmt, AppMenuBean entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public AppMenuBean readEntity(Cursor cursor, int offset) {
		AppMenuBean entity = new AppMenuBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, AppMenuBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
	}

	@Override
	public final Long updateKeyAfterInsert(AppMenuBean entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(AppMenuBean entity) {
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(AppMenuBean entity) {
		return entity.getId() != null;
	}

	@Override
	public final boolean isEntityUpdateable() {
		return true;
	}

}
