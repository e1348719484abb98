/*
 * Maps FilterBean to the FILTER_BEAN SQLite table for greenDAO's AbstractDao, keyed by the Long id
 * in the _id column. Properties gives each field an ordinal, and createTable, bindValues and
 * readEntity all depend on that same column order. Statement parameter n holds the property with
 * ordinal n-1, and cursor column offset+n holds ordinal n. The static helpers bindText and text
 * are package-visible and are reused by FilterCategoryBeanDao. The entity's key is filled in after
 * insert by updateKeyAfterInsert.
 */
package com.syneno.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FilterBeanDao extends AbstractDao<FilterBean, Long> {

	public static final String TABLENAME = "FILTER_BEAN";

	/**
	 * Each entry gives the ordinal, Java type, field name, primary-key flag and column name of one
	 * field; only id is marked as the primary key.
	 */
	public static class Properties {
		public final static Property id = new Property(0,
				Long.class, "id", true, "_id");
		public final static Property name = new Property(1,
				String.class, "name", false, "NAME");
		public final static Property type = new Property(2,
				int.class, "type", false, "TYPE");
		public final static Property checked = new Property(3,
				boolean.class, "checked", false, "CHECKED");
		public final static Property unLock = new Property(4,
				int.class, "unLock", false, "UN_LOCK");
		public final static Property color = new Property(5,
				int.class, "color", false, "COLOR");
		public final static Property status = new Property(6,
				int.class, "status", false, "STATUS");
		public final static Property localIndex = new Property(7,
				int.class, "localIndex", false, "LOCAL_INDEX");

		public final static Property imageUrl = new Property(8,
				String.class, "imageUrl", false, "IMAGE_URL");
		public final static Property packageName = new Property(9,
				String.class, "packageName", false, "PACKAGE_NAME");
		public final static Property downloadUrl = new Property(10,
				String.class, "downloadUrl", false, "DOWNLOAD_URL");
		public final static Property size = new Property(11,
				String.class, "size", false, "SIZE");
		public final static Property categoryId = new Property(12,
				String.class, "categoryId", false, "CATEGORY_ID");
		public final static Property apkUri = new Property(13, String.class, "apkUri",
				false, "APK_URI");

		public final static Property moduleId = new Property(14, String.class, "moduleId",
				false, "MODULE_ID");
		public final static Property story = new Property(15, String.class, "story", false,
				"STORY");
		public final static Property icon = new Property(16, String.class, "icon", false,
				"ICON");
		public final static Property preview = new Property(17, String.class, "preview",
				false, "PREVIEW");
		public final static Property lastupdate = new Property(18, String.class,
				"lastupdate", false, "LASTUPDATE");
		public final static Property versionCode = new Property(19, int.class,
				"versionCode", false, "VERSION_CODE");
		public final static Property author = new Property(20, String.class, "author",
				false, "AUTHOR");
		public final static Property authorUrl = new Property(21, String.class,
				"authorUrl", false, "AUTHOR_URL");
	}

	public FilterBeanDao(DaoConfig config) {
		super(config);
	}

	/**
	 * With ifNotExists true the statement does nothing when the table already exists; with false,
	 * SQLite raises an error in that case. Primitive fields map to INTEGER NOT NULL columns and
	 * String fields to nullable TEXT columns.
	 */
	public static void createTable(Database db, boolean ifNotExists) {
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FILTER_BEAN\" ("
				+ "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"NAME\" TEXT, \"TYPE\" INTEGER NOT NULL, "
				+ "\"CHECKED\" INTEGER NOT NULL, \"UN_LOCK\" INTEGER NOT NULL, \"COLOR\" INTEGER NOT NULL, "
				+ "\"STATUS\" INTEGER NOT NULL, \"LOCAL_INDEX\" INTEGER NOT NULL, \"IMAGE_URL\" TEXT, "
				+ "\"PACKAGE_NAME\" TEXT, \"DOWNLOAD_URL\" TEXT, \"SIZE\" TEXT, \"CATEGORY_ID\" TEXT, "
				+ "\"APK_URI\" TEXT, \"MODULE_ID\" TEXT, \"STORY\" TEXT, \"ICON\" TEXT, \"PREVIEW\" TEXT, "
				+ "\"LASTUPDATE\" TEXT, \"VERSION_CODE\" INTEGER NOT NULL, \"AUTHOR\" TEXT, \"AUTHOR_URL\" TEXT);");
	}

	/** Binds the columns in Properties order; statement indexes are ordinals plus one. */
	@Override
	protected void bindValues(DatabaseStatement stmt, FilterBean entity) {
		// Clearing first matters when the statement is reused. Any parameter skipped below because
		// its value is null must read as SQL NULL, not as the previous entity's value.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id leaves _id unbound, so it is NULL, and SQLite's INTEGER PRIMARY KEY
		// AUTOINCREMENT assigns the next row id on insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		bindText(stmt, 2, entity.getName());
		stmt.bindLong(3, entity.getType());
		// The boolean is written as 1 for true and 0 for false.
		stmt.bindLong(4, entity.getChecked() ? 1L : 0L);
		stmt.bindLong(5, entity.getUnLock());
		stmt.bindLong(6, entity.getColor());
		stmt.bindLong(7, entity.getStatus());
		stmt.bindLong(8, entity.getLocalIndex());
		bindText(stmt, 9, entity.getImageUrl());
		bindText(stmt, 10, entity.getPackageName());
		bindText(stmt, 11, entity.getDownloadUrl());
		bindText(stmt, 12, entity.getSize());
		bindText(stmt, 13, entity.getCategoryId());
		bindText(stmt, 14, entity.getApkUri());
		bindText(stmt, 15, entity.getModuleId());
		bindText(stmt, 16, entity.getStory());
		bindText(stmt, 17, entity.getIcon());
		bindText(stmt, 18, entity.getPreview());
		bindText(stmt, 19, entity.getLastupdate());
		stmt.bindLong(20, entity.getVersionCode());
		bindText(stmt, 21, entity.getAuthor());
		bindText(stmt, 22, entity.getAuthorUrl());
	}

	/**
	 * Binds only non-null strings; a null leaves the parameter cleared, which stores NULL in the
	 * TEXT column.
	 */
	static void bindText(DatabaseStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, FilterBean entity) {
		// Wraps the Android statement so that both overloads share one binding order.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// offset is the cursor index of the _id column; every other column is read relative to it.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	static String text(Cursor cursor, int index) {
		// Returns null for SQL NULL, so a missing TEXT value comes back as a null field.
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	protected FilterBean readEntity(Cursor cursor, int offset) {
		// Arguments follow the constructor's order, which matches the column order. For example,
		// offset+3 is CHECKED: it is read as a short and turned back into a boolean, with any
		// non-zero value meaning true.
		return new FilterBean(readKey(cursor, offset), text(cursor, offset + 1),
				cursor.getInt(offset + 2), cursor.getShort(offset + 3) != 0,
				cursor.getInt(offset + 4), cursor.getInt(offset + 5),
				cursor.getInt(offset + 6), cursor.getInt(offset + 7),
				text(cursor, offset + 8), text(cursor, offset + 9),
				text(cursor, offset + 10), text(cursor, offset + 11),
				text(cursor, offset + 12), text(cursor, offset + 13),
				text(cursor, offset + 14), text(cursor, offset + 15),
				text(cursor, offset + 16), text(cursor, offset + 17),
				text(cursor, offset + 18), cursor.getInt(offset + 19),
				text(cursor, offset + 20), text(cursor, offset + 21));
	}

	@Override
	protected void readEntity(Cursor cursor, FilterBean entity, int offset) {
		// Builds a temporary bean from the row and copies every persisted field into the given
		// entity, so both readEntity overloads read the columns the same way.
		FilterBean row = readEntity(cursor, offset);
		entity.setId(row.getId());
		entity.setName(row.getName());
		entity.setType(row.getType());
		entity.setChecked(row.getChecked());
		entity.setUnLock(row.getUnLock());
		entity.setColor(row.getColor());
		entity.setStatus(row.getStatus());
		entity.setLocalIndex(row.getLocalIndex());
		entity.setImageUrl(row.getImageUrl());
		entity.setPackageName(row.getPackageName());
		entity.setDownloadUrl(row.getDownloadUrl());
		entity.setSize(row.getSize());
		entity.setCategoryId(row.getCategoryId());
		entity.setApkUri(row.getApkUri());
		entity.setModuleId(row.getModuleId());
		entity.setStory(row.getStory());
		entity.setIcon(row.getIcon());
		entity.setPreview(row.getPreview());
		entity.setLastupdate(row.getLastupdate());
		entity.setVersionCode(row.getVersionCode());
		entity.setAuthor(row.getAuthor());
		entity.setAuthorUrl(row.getAuthorUrl());
	}

	@Override
	protected Long updateKeyAfterInsert(FilterBean entity, long rowId) {
		// Writes the generated id into the entity so that later updates and deletes can find its
		// row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(FilterBean entity) {
		// A null entity yields a null key instead of an exception.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean hasKey(FilterBean entity) {
		// Expects a non-null entity, unlike getKey.
		return entity.getId() != null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
