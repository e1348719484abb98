package com.syneno.db.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * Maps FilterBean to the FILTER_BEAN table, keyed by the Long id.
 */
public class FilterBeanDao extends AbstractDao<FilterBean, Long> {

	/**
	 * Renaming this leaves rows already stored under the old table name unread.
	 */
	public static final String TABLENAME = "FILTER_BEAN";

	/**
	 * Ordinals 0 to 21 give each column's position and must stay gapless and in column order.
	 * Column names are the stored schema, so renaming one breaks existing databases.
	 */
	public static class Properties {
		/**
		 * "_id" is the Android primary-key column name, and the true flag marks this property as
		 * the key.
		 */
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
		/**
		 * categoryId and apkUri follow size here, unlike their field order in FilterBean. The full
		 * constructor of FilterBean matches this order.
		 */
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

}
