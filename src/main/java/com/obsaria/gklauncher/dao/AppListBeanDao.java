/*
 * Maps AppListBean entities (the apps of the home config's app list) to and from the
 * APP_LIST_BEAN SQLite table for greenDAO's AbstractDao, in the same shape as
 * ApplicationDirectDao: Properties ordinal, createTable column order, bind index (ordinal + 1) and
 * cursor position (offset + ordinal) agree.
 */
package com.obsaria.gklauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obsaria.gklauncher.entity.AppListBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppListBeanDao extends AbstractDao<AppListBean, Long> {

	public static final String TABLENAME = "APP_LIST_BEAN";

	/**
	 * Properties of entity AppListBean.<br/>
	 * The String columns may be null.
	 */
	public static class Properties {
		public static final Property Id = new Property(0, Long.class, "id", true, "_id");
		public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
		public static final Property IconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
		public static final Property ApkUrl = new Property(3, String.class, "apkUrl", false, "APK_URL");
		public static final Property PackageName = new Property(4, String.class, "packageName", false, "PACKAGE_NAME");
	}


	public AppListBeanDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"APP_LIST_BEAN\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"TITLE\" TEXT," + // 1: title
				"\"ICON_URL\" TEXT," + // 2: iconUrl
				"\"APK_URL\" TEXT," + // 3: apkUrl
				"\"PACKAGE_NAME\" TEXT);"); // 4: packageName
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_LIST_BEAN\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, AppListBean entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(2, title);
		}

		String iconUrl = entity.getIconUrl();
		if (iconUrl != null) {
			stmt.bindString(3, iconUrl);
		}

		String apkUrl = entity.getApkUrl();
		if (apkUrl != null) {
			stmt.bindString(4, apkUrl);
		}

		String packageName = entity.getPackageName();
		if (packageName != null) {
			stmt.bindString(5, packageName);
		}
	}

	@Override
	public final void bindValues(DatabaseStatement stmt, AppListBean entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(2, title);
		}

		String iconUrl = entity.getIconUrl();
		if (iconUrl != null) {
			stmt.bindString(3, iconUrl);
		}

		String apkUrl = entity.getApkUrl();
		if (apkUrl != null) {
			stmt.bindString(4, apkUrl);
		}

		String packageName = entity.getPackageName();
		if (packageName != null) {
			stmt.bindString(5, packageName);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public AppListBean readEntity(Cursor cursor, int offset) {
		AppListBean entity = new AppListBean( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconUrl
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // apkUrl
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // packageName
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, AppListBean entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setApkUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setPackageName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	}

	@Override
	public final Long updateKeyAfterInsert(AppListBean entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(AppListBean entity) {
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(AppListBean entity) {
		return entity.getId() != null;
	}

	@Override
	public final boolean isEntityUpdateable() {
		return true;
	}

}
