package com.obsaria.gklauncher.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.HomeApplication;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The theme views keep one tile per slot: they find it by position, delete it and save the new one. */
@RunWith(RobolectricTestRunner.class)
public class HomeApplicationDaoTest {
    @Test
    public void tileIsStoredAndFoundByPosition() {
        // the database of an earlier test's application is gone: open this one's as MainActivity does
        BaseApplication.dbHelper = null;
        BaseApplication.daoMaster = null;
        BaseApplication.daoSession = null;
        BaseApplication.initDatabase();
        for (AbstractDao<?, ?> dao : BaseApplication.getDaoSession().getAllDaos()) {
            assertEquals(0, dao.count()); // DaoMaster created every table
        }

        HomeApplicationDao dao = BaseApplication.getInstance().getHomeApplicationDao();
        dao.save(new HomeApplication(null, "A", "pkg.a", "aWNvbg==", 5));
        dao.save(new HomeApplication(null, "B", "pkg.b", null, 7));
        // replace slot 5 the way Page6Fragment does
        HomeApplication old = dao.queryBuilder().where(HomeApplicationDao.Properties.Position.eq(5)).unique();
        dao.delete(old);
        HomeApplication app = new HomeApplication();
        app.setName("C");
        app.setPackageName("pkg.c");
        app.setIcon("aWNvbg==");
        app.setPosition(5);
        dao.save(app);

        dao.detachAll(); // read from the table, not the identity scope
        HomeApplication found = dao.queryBuilder().where(HomeApplicationDao.Properties.Position.eq(5)).unique();
        assertEquals("pkg.c", found.getPackageName());
        assertEquals("C", found.getName());
        assertEquals("aWNvbg==", found.getIcon());
        assertEquals("pkg.b", dao.queryBuilder().where(HomeApplicationDao.Properties.Position.eq(7)).unique().getPackageName());
        assertNull(dao.queryBuilder().where(HomeApplicationDao.Properties.Position.eq(6)).unique());
        assertEquals(2, dao.count());
    }
}
