/*
 * Maps HomeApplication entities (the user-chosen home tiles) to and from the HOME_APPLICATION
 * SQLite table for greenDAO's AbstractDao, in the same shape as ApplicationDirectDao: each
 * Properties ordinal, the column order in createTable, the bind index (ordinal + 1) and the cursor
 * position (offset + ordinal) agree. The themes find a tile with Properties.Position.eq(slot); bg
 * is not a column.
 */
package com.obsaria.gklauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obsaria.gklauncher.entity.HomeApplication;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HomeApplicationDao extends AbstractDao<HomeApplication, Long> {

	public static final String TABLENAME = "HOME_APPLICATION";

	/**
	 * Properties of entity HomeApplication.<br/>
	 * Position is the tile's slot number, an int stored NOT NULL.
	 */
	public static class Properties {
		public static final Property Id = new Property(0, Long.class, "id", true, "_id");
		public static final Property Name = new Property(1, String.class, "name", false, "NAME");
		public static final Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
		public static final Property Icon = new Property(3, String.class, "icon", false, "ICON");
		public static final Property Position = new Property(4, int.class, "position", false, "POSITION");
	}


	public HomeApplicationDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"HOME_APPLICATION\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"NAME\" TEXT," + // 1: name
				"\"PACKAGE_NAME\" TEXT," + // 2: packageName
				"\"ICON\" TEXT," + // 3: icon
				"\"POSITION\" INTEGER NOT NULL );"); // 4: position
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME_APPLICATION\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, HomeApplication entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		String packageName = entity.getPackageName();
		if (packageName != null) {
			stmt.bindString(3, packageName);
		}

		String icon = entity.getIcon();
		if (icon != null) {
			stmt.bindString(4, icon);
		}

		stmt.bindLong(5, entity.getPosition());
	}

	@Override
	public final void bindValues(DatabaseStatement stmt, HomeApplication entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		String packageName = entity.getPackageName();
		if (packageName != null) {
			stmt.bindString(3, packageName);
		}

		String icon = entity.getIcon();
		if (icon != null) {
			stmt.bindString(4, icon);
		}

		stmt.bindLong(5, entity.getPosition());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public HomeApplication readEntity(Cursor cursor, int offset) {
		HomeApplication entity = new HomeApplication( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
				cursor.getInt(offset + 4) // position
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, HomeApplication entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setPosition(cursor.getInt(offset + 4));
	}

	@Override
	public final Long updateKeyAfterInsert(HomeApplication entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(HomeApplication entity) {
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(HomeApplication entity) {
		return entity.getId() != null;
	}

	@Override
	public final boolean isEntityUpdateable() {
		return true;
	}

}
