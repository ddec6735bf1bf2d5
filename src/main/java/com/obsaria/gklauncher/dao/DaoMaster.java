/*
 * Creates, drops and registers the six greenDAO tables, and hands out DaoSession objects built
 * from them. The constructor registers each DAO class so that its DaoConfig sits in daoConfigMap,
 * which DaoSession later clones; a DAO missing from this list leaves DaoSession with a null
 * config. SchemaOpenHelper creates every table when a new database is opened at SCHEMA_VERSION.
 */
package com.obsaria.gklauncher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * This value is passed both to the open helper and to AbstractDaoMaster. SchemaOpenHelper does
	 * not implement onUpgrade, so handling a raised version is left to its subclasses.
	 */
	public static final int SCHEMA_VERSION = 17;

	public static void createAllTables(Database db, boolean ifNotExists) {
		AppListBeanDao.createTable(db, ifNotExists);
		AppMenuBeanDao.createTable(db, ifNotExists);
		ApplicationDirectDao.createTable(db, ifNotExists);
		HomeDao.createTable(db, ifNotExists);
		HomeApplicationDao.createTable(db, ifNotExists);
		ProjectionDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(Database db, boolean ifExists) {
		AppListBeanDao.dropTable(db, ifExists);
		AppMenuBeanDao.dropTable(db, ifExists);
		ApplicationDirectDao.dropTable(db, ifExists);
		HomeDao.dropTable(db, ifExists);
		HomeApplicationDao.dropTable(db, ifExists);
		ProjectionDao.dropTable(db, ifExists);
	}

	public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
		public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Passing false is fine here because onCreate runs only on a new database, where no
			// table can exist yet.
			createAllTables(db, false);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		// Wraps the raw SQLiteDatabase in greenDAO's StandardDatabase so both constructors share
		// one registration path.
		this(new StandardDatabase(db));
	}

	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(AppListBeanDao.class);
		registerDaoClass(AppMenuBeanDao.class);
		registerDaoClass(ApplicationDirectDao.class);
		registerDaoClass(HomeDao.class);
		registerDaoClass(HomeApplicationDao.class);
		registerDaoClass(ProjectionDao.class);
	}

	@Override
	public DaoSession newSession() {
		// The default session uses the Session identity scope, so it caches entities by key within
		// that session.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
