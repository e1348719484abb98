/*
 * Maps FilterCategoryBean to the FILTER_CATEGORY_BEAN table for greenDAO, keyed by the Long id in
 * _id. It follows the same scheme as FilterBeanDao and imports that class's bindText and text
 * helpers. Properties fixes the ordinals, createTable lays out the columns in that order,
 * bindValues fills parameter ordinal+1 and readEntity reads cursor column offset+ordinal. The one
 * nullable non-text column, IS_DOWNLOAD_ON_GP, keeps the entity's Boolean tri-state through a
 * write and a read.
 */
package com.syneno.db.bean;

import static com.syneno.db.bean.FilterBeanDao.bindText;
import static com.syneno.db.bean.FilterBeanDao.text;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FilterCategoryBeanDao extends AbstractDao<FilterCategoryBean, Long> {

	public static final String TABLENAME = "FILTER_CATEGORY_BEAN";

	/**
	 * isDownloadOnGP uses the boxed Boolean type to match its nullable column, while usable uses
	 * boolean with a NOT NULL column.
	 */
	public static class Properties {
		public final static Property id = new Property(0,
				Long.class, "id", true, "_id");
		public final static Property categoryId = new Property(1,
				String.class, "categoryId", false, "CATEGORY_ID");
		public final static Property name = new Property(2,
				String.class, "name", false, "NAME");
		public final static Property type = new Property(3,
				int.class, "type", false, "TYPE");
		public final static Property story = new Property(4,
				String.class, "story", false, "STORY");
		public final static Property author = new Property(5,
				String.class, "author", false, "AUTHOR");
		public final static Property authorUrl = new Property(6,
				String.class, "authorUrl", false, "AUTHOR_URL");
		public final static Property banner = new Property(7,
				String.class, "banner", false, "BANNER");
		public final static Property iconResId = new Property(8,
				int.class, "iconResId", false, "ICON_RES_ID");
		public final static Property iconUrl = new Property(9,
				String.class, "iconUrl", false, "ICON_URL");
		public final static Property lastUpdate = new Property(10,
				String.class, "lastUpdate", false, "LAST_UPDATE");
		public final static Property style = new Property(11,
				String.class, "style", false, "STYLE");
		public final static Property additional = new Property(12,
				String.class, "additional", false, "ADDITIONAL");
		public final static Property usable = new Property(13,
				boolean.class, "usable", false, "USABLE");
		public final static Property localIndex = new Property(14,
				int.class, "localIndex", false, "LOCAL_INDEX");
		public final static Property firstFilterId = new Property(15,
				String.class, "firstFilterId", false, "FIRST_FILTER_ID");
		public final static Property pkgName = new Property(16,
				String.class, "pkgName", false, "PKG_NAME");
		public static final Property isDownloadOnGP = new Property(17,
				Boolean.class, "isDownloadOnGP", false, "IS_DOWNLOAD_ON_GP");
	}

	public FilterCategoryBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * IS_DOWNLOAD_ON_GP is the only INTEGER column without NOT NULL, so it is the only one that
	 * can hold NULL.
	 */
	public static void createTable(Database db, boolean ifNotExists) {
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FILTER_CATEGORY_BEAN\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"CATEGORY_ID\" TEXT, \"NAME\" TEXT, "
				+ "\"TYPE\" INTEGER NOT NULL, \"STORY\" TEXT, \"AUTHOR\" TEXT, \"AUTHOR_URL\" TEXT, "
				+ "\"BANNER\" TEXT, \"ICON_RES_ID\" INTEGER NOT NULL, \"ICON_URL\" TEXT, \"LAST_UPDATE\" TEXT, "
				+ "\"STYLE\" TEXT, \"ADDITIONAL\" TEXT, \"USABLE\" INTEGER NOT NULL, "
				+ "\"LOCAL_INDEX\" INTEGER NOT NULL, \"FIRST_FILTER_ID\" TEXT, \"PKG_NAME\" TEXT, "
				+ "\"IS_DOWNLOAD_ON_GP\" INTEGER);");
	}

	/** Binds the columns in Properties order; statement indexes are ordinals plus one. */
	@Override
	protected void bindValues(DatabaseStatement stmt, FilterCategoryBean entity) {
		// Clears values left from the statement's previous use, so each parameter skipped for a
		// null value stores NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id leaves _id as NULL, and SQLite assigns the row id on insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		bindText(stmt, 2, entity.getCategoryId());
		bindText(stmt, 3, entity.getName());
		stmt.bindLong(4, entity.getType());
		bindText(stmt, 5, entity.getStory());
		bindText(stmt, 6, entity.getAuthor());
		bindText(stmt, 7, entity.getAuthorUrl());
		bindText(stmt, 8, entity.getBanner());
		stmt.bindLong(9, entity.getIconResId());
		bindText(stmt, 10, entity.getIconUrl());
		bindText(stmt, 11, entity.getLastUpdate());
		bindText(stmt, 12, entity.getStyle());
		bindText(stmt, 13, entity.getAdditional());
		stmt.bindLong(14, entity.getUsable() ? 1L : 0L);
		stmt.bindLong(15, entity.getLocalIndex());
		bindText(stmt, 16, entity.getFirstFilterId());
		bindText(stmt, 17, entity.getPkgName());
		// Only a non-null value is bound: true writes 1, false writes 0, and null leaves the
		// parameter cleared so the column stores NULL.
		Boolean onGP = entity.getIsDownloadOnGP();
		if (onGP != null) {
			stmt.bindLong(18, onGP ? 1L : 0L);
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FilterCategoryBean entity) {
		// Shares the binding order of the DatabaseStatement overload.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	/** The constructor takes banner, then iconUrl, then iconResId (see Properties). */
	@Override
	protected FilterCategoryBean readEntity(Cursor cursor, int offset) {
		// Trace for the icon columns: offset+7 (BANNER) goes in as iconUrl and lands in banner,
		// offset+9 (ICON_URL) goes in as backgroundUrl and lands in iconUrl, and offset+8 fills
		// iconResId. The last argument turns SQL NULL into a null Boolean and any non-zero value
		// into true.
		return new FilterCategoryBean(readKey(cursor, offset), text(cursor, offset + 1),
				text(cursor, offset + 2), cursor.getInt(offset + 3), text(cursor, offset + 4),
				text(cursor, offset + 5), text(cursor, offset + 6), text(cursor, offset + 7),
				text(cursor, offset + 9), cursor.getInt(offset + 8), text(cursor, offset + 10),
				text(cursor, offset + 11), text(cursor, offset + 12),
				cursor.getShort(offset + 13) != 0, cursor.getInt(offset + 14),
				text(cursor, offset + 15), text(cursor, offset + 16),
				cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
	}

	@Override
	protected void readEntity(Cursor cursor, FilterCategoryBean entity, int offset) {
		// Copies through a temporary bean so that this overload reads the columns exactly as the
		// other one does. selFilterBean has no column and is left unchanged on the entity.
		FilterCategoryBean row = readEntity(cursor, offset);
		entity.setId(row.getId());
		entity.setCategoryId(row.getCategoryId());
		entity.setName(row.getName());
		entity.setType(row.getType());
		entity.setStory(row.getStory());
		entity.setAuthor(row.getAuthor());
		entity.setAuthorUrl(row.getAuthorUrl());
		entity.setBanner(row.getBanner());
		entity.setIconResId(row.getIconResId());
		entity.setIconUrl(row.getIconUrl());
		entity.setLastUpdate(row.getLastUpdate());
		entity.setStyle(row.getStyle());
		entity.setAdditional(row.getAdditional());
		entity.setUsable(row.getUsable());
		entity.setLocalIndex(row.getLocalIndex());
		entity.setFirstFilterId(row.getFirstFilterId());
		entity.setPkgName(row.getPkgName());
		entity.setIsDownloadOnGP(row.getIsDownloadOnGP());
	}

	@Override
	protected Long updateKeyAfterInsert(FilterCategoryBean entity, long rowId) {
		// Stores the id SQLite generated so the entity can later be updated or deleted by key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(FilterCategoryBean entity) {
		// A null entity gives a null key.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean hasKey(FilterCategoryBean entity) {
		// Requires a non-null entity.
		return entity.getId() != null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
