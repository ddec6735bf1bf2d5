/*
 * Maps ApplicationDirect entities to and from the APPLICATION_DIRECT SQLite table for greenDAO's
 * AbstractDao. Four things must agree: each Properties ordinal, the column order in createTable,
 * the bind index (ordinal + 1) and the cursor position (offset + ordinal). Changing one without
 * the others moves values into the wrong columns. Writes go through bindValues, reads go through
 * readKey and readEntity, and updateKeyAfterInsert copies the generated id back onto the entity.
 */
package com.obsaria.gklauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obsaria.gklauncher.entity.ApplicationDirect;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ApplicationDirectDao extends AbstractDao<ApplicationDirect, Long> {

	public static final String TABLENAME = "APPLICATION_DIRECT";

	public static class Properties {
		/**
		 * The true flag marks Id as the primary key, stored in column "_id". Ordinal 0 is the slot
		 * used for binding and reading it.
		 */
		public static final Property Id = new Property(0, Long.class, "id",true, "_id");
		public static final Property Name = new Property(1, String.class, "name", false, "NAME");
		public static final Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
		public static final Property Icon = new Property(3, String.class, "icon", false, "ICON");
		public static final Property IconOperation = new Property(4, String.class, "iconOperation", false, "ICON_OPERATION");
		/**
		 * Position and IsMenu use primitive types, so their columns are NOT NULL and both are
		 * always bound. The String properties may be null.
		 */
		public static final Property Position = new Property(5, int.class, "position", false, "POSITION");
		public static final Property IsMenu = new Property(6, boolean.class, "isMenu", false, "IS_MENU");
	}


	public ApplicationDirectDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// When ifNotExists is true, the statement becomes "CREATE TABLE IF NOT EXISTS ...". When
		// it is false, the statement fails if the table already exists.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"APPLICATION_DIRECT\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"NAME\" TEXT," + // 1: name
				"\"PACKAGE_NAME\" TEXT," + // 2: packageName
				"\"ICON\" TEXT," + // 3: icon
				"\"ICON_OPERATION\" TEXT," + // 4: iconOperation
				"\"POSITION\" INTEGER NOT NULL ," + // 5: position
				"\"IS_MENU\" INTEGER NOT NULL );"); // 6: isMenu
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION_DIRECT\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, ApplicationDirect entity) {
		// clearBindings first resets every slot to NULL. A null field skipped below is then
		// written as NULL rather than keeping a value left bound from an earlier entity.
		stmt.clearBindings();

		Long id = entity.getId();
		// Leaving _id unbound while the id is null lets AUTOINCREMENT assign the key on insert.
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

		String iconOperation = entity.getIconOperation();
		if (iconOperation != null) {
			stmt.bindString(5, iconOperation);
		}
		stmt.bindLong(6, entity.getPosition());
		// The boolean is stored as 1 or 0 in an INTEGER column, and readEntity turns any non-zero
		// value back into true.
		stmt.bindLong(7, entity.getIsMenu() ? 1L : 0L);
	}

	@Override
	public final void bindValues(DatabaseStatement stmt, ApplicationDirect entity) {
		// Binds the same slots as the SQLiteStatement overload, but for greenDAO's Database
		// wrapper statements, so the two must change together.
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

		String iconOperation = entity.getIconOperation();
		if (iconOperation != null) {
			stmt.bindString(5, iconOperation);
		}
		stmt.bindLong(6, entity.getPosition());
		stmt.bindLong(7, entity.getIsMenu() ? 1L : 0L);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row, so column offset+0 holds
		// _id.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    
	@Override
	public ApplicationDirect readEntity(Cursor cursor, int offset) {
		// Builds a new entity from the row. Nullable columns become null through isNull. For
		// example, a row (5, "TV", "a.b", null, null, 3, 1) yields id 5, icon null, position 3 and
		// isMenu true.
		ApplicationDirect entity = new ApplicationDirect( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packageName
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconOperation
				cursor.getInt(offset + 5), // position
				cursor.getShort(offset + 6) != 0 // isMenu
		);
		return entity;
	}
	@Override
	public void readEntity(Cursor cursor, ApplicationDirect entity, int offset) {
		// Refreshes an existing instance in place, using the same column mapping as the
		// constructor form above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setIconOperation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setPosition(cursor.getInt(offset + 5));
		entity.setIsMenu(cursor.getShort(offset + 6) != 0);
	}

	@Override
	public final Long updateKeyAfterInsert(ApplicationDirect entity, long rowId) {
		// rowId is SQLite's rowid, which equals the INTEGER PRIMARY KEY _id, so it becomes the
		// entity's id.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(ApplicationDirect entity) {
		// A null entity yields a null key instead of throwing.
		if(entity != null) {
			return entity.getId(); 
		} else {
			return null; 
		}
	}

	@Override
	public boolean hasKey(ApplicationDirect entity) {
		// Unlike getKey, this dereferences entity, so a null argument throws NullPointerException.
		return entity.getId() != null;
	}

	@Override
	public final boolean isEntityUpdateable() {
		return true;
	}

}
