/*
 * Holds one DAO per entity for a single session. The constructor clones each DaoConfig from the
 * master's map, so the identity scope set here belongs to this session alone. It then builds each
 * DAO over its clone and registers it by entity class, so AbstractDaoSession's generic methods can
 * find it. The getters return those instances; projectionDao has no getter and is reached only
 * through its public field.
 */
package com.obsaria.gklauncher.dao;

import com.obsaria.gklauncher.entity.AppListBean;
import com.obsaria.gklauncher.entity.AppMenuBean;
import com.obsaria.gklauncher.entity.ApplicationDirect;
import com.obsaria.gklauncher.entity.Home;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.entity.Projection;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
	public DaoConfig appListBeanConfig;
	public DaoConfig appMenuBeanConfig;
	public DaoConfig applicationDirectConfig;
	public DaoConfig homeConfig;
	public DaoConfig homeApplicationConfig;
	public DaoConfig projectionConfig;

	public AppListBeanDao appListBeanDao;
	public AppMenuBeanDao appMenuBeanDao;
	public ApplicationDirectDao applicationDirectDao;
	public HomeDao homeDao;
	public HomeApplicationDao homeApplicationDao;
	public ProjectionDao projectionDao;

	public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
			daoConfigMap) {
		super(db);

		// Cloning before initIdentityScope keeps sessions from sharing one identity cache. get
		// returns null, and clone then throws, if DaoMaster did not register the DAO class.
		appListBeanConfig = daoConfigMap.get(AppListBeanDao.class).clone();
		appListBeanConfig.initIdentityScope(type);

		appMenuBeanConfig = daoConfigMap.get(AppMenuBeanDao.class).clone();
		appMenuBeanConfig.initIdentityScope(type);

		applicationDirectConfig = daoConfigMap.get(ApplicationDirectDao.class).clone();
		applicationDirectConfig.initIdentityScope(type);

		homeConfig = daoConfigMap.get(HomeDao.class).clone();
		homeConfig.initIdentityScope(type);

		homeApplicationConfig = daoConfigMap.get(HomeApplicationDao.class).clone();
		homeApplicationConfig.initIdentityScope(type);

		projectionConfig = daoConfigMap.get(ProjectionDao.class).clone();
		projectionConfig.initIdentityScope(type);

		// The DAOs are built only after every config is ready, and each receives this session.
		appListBeanDao = new AppListBeanDao(appListBeanConfig, this);
		appMenuBeanDao = new AppMenuBeanDao(appMenuBeanConfig, this);
		applicationDirectDao = new ApplicationDirectDao(applicationDirectConfig, this);
		homeDao = new HomeDao(homeConfig, this);
		homeApplicationDao = new HomeApplicationDao(homeApplicationConfig, this);
		projectionDao = new ProjectionDao(projectionConfig, this);

		// Maps each entity class to its DAO, so session-level calls that take an entity class
		// resolve to the right DAO.
		registerDao(AppListBean.class, appListBeanDao);
		registerDao(AppMenuBean.class, appMenuBeanDao);
		registerDao(ApplicationDirect.class, applicationDirectDao);
		registerDao(Home.class, homeDao);
		registerDao(HomeApplication.class, homeApplicationDao);
		registerDao(Projection.class, projectionDao);
	}

	public AppListBeanDao getAppListBeanDao() {
		return appListBeanDao;
	}

	public AppMenuBeanDao getAppMenuBeanDao() {
		return appMenuBeanDao;
	}

	public ApplicationDirectDao getApplicationDirectDao() {
		return applicationDirectDao;
	}

	public HomeApplicationDao getHomeApplicationDao() {
		return homeApplicationDao;
	}

	public HomeDao getHomeDao() {
		return homeDao;
	}

}
