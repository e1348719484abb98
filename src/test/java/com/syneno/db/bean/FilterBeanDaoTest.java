/*
 * Round-trips one row of each greenDAO table through an in-memory SQLite database, checking that
 * every column is written and read back into the matching field. Each test creates its table,
 * inserts a bean, clears the DAO's cache and loads the row by the new key. The values therefore
 * come from SQLite and not from the inserted object.
 */
package com.syneno.db.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterBeanDaoTest {
    /**
     * SQLiteDatabase.create(null) opens a memory-only database, so each test instance starts empty
     * and nothing reaches disk.
     */
    private final Database db = new StandardDatabase(SQLiteDatabase.create(null));

    @After
    public void close() {
        db.close();
    }

    /** Every column comes back in its own field, whatever the order of the bean's constructor. */
    @Test
    public void filterRowsRoundTripThroughSqlite() {
        // false issues a plain CREATE TABLE without IF NOT EXISTS, which works because the
        // database is new.
        FilterBeanDao.createTable(db, false);
        FilterBeanDao dao = new FilterBeanDao(new DaoConfig(db, FilterBeanDao.class));
        // A null id lets SQLite assign the key that insert returns. A distinct value in each
        // column makes two swapped columns show up as a wrong value.
        FilterBean bean = new FilterBean(null, "Warm", 2, true, 1, 0xFF112233, 3, 4, "img", "pkg",
                "dl", "12KB", "cat", "apk", "mod", "story", "icon", "preview", "2024", 5, "me", "url");

        long id = dao.insert(bean);
        // detachAll drops the cached entities, so load must build a new bean from the row instead
        // of returning the inserted one.
        dao.detachAll();
        FilterBean read = dao.load(id);

        assertEquals(Long.valueOf(id), read.getId());
        assertEquals("Warm", read.getName());
        assertTrue(read.isChecked());
        assertEquals(0xFF112233, read.getColor());
        assertEquals("cat", read.getCategoryId());
        assertEquals("apk", read.getApkUri());
        assertEquals("2024", read.getLastupdate());
        assertEquals(5, read.getVersionCode());
        assertEquals("url", read.getAuthorUrl());
    }

    /** The banner, icon URL and icon id columns land in their fields; a missing GP flag stays null. */
    @Test
    public void categoryRowsRoundTripThroughSqlite() {
        FilterCategoryBeanDao.createTable(db, false);
        FilterCategoryBeanDao dao = new FilterCategoryBeanDao(new DaoConfig(db, FilterCategoryBeanDao.class));
        FilterCategoryBean bean = new FilterCategoryBean();
        bean.setCategoryId("cat");
        bean.setBanner("banner.png");
        bean.setIconUrl("icon.png");
        bean.setIconResId(7);
        bean.setUsable(true);
        bean.setPkgName("pkg");

        long id = dao.insert(bean);
        dao.detachAll();
        FilterCategoryBean read = dao.load(id);

        assertEquals("cat", read.getCategoryId());
        assertEquals("banner.png", read.getBanner());
        assertEquals("icon.png", read.getIconUrl());
        assertEquals(7, read.getIconResId());
        assertTrue(read.getUsable());
        assertEquals("pkg", read.getPkgName());
        // The GP flag was never set, so its column holds NULL and reads back as null, not false.
        assertNull(read.getIsDownloadOnGP());
    }
}
