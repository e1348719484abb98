package com.syneno.db.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * Maps FilterCategoryBean to the FILTER_CATEGORY_BEAN table, keyed by the Long id.
 */
public class FilterCategoryBeanDao extends AbstractDao<FilterCategoryBean, Long> {

	public static final String TABLENAME = "FILTER_CATEGORY_BEAN";

	/**
	 * Ordinals 0 to 17 give column positions and must match the column order. Column names are the
	 * stored schema, so renaming one breaks existing databases.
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
		/**
		 * banner precedes iconResId and iconUrl here, while FilterCategoryBean's constructors take
		 * iconResId after both URLs.
		 */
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
		/**
		 * usable is a primitive boolean, so it cannot be null. isDownloadOnGP below is a Boolean
		 * and may be NULL.
		 */
		public final static Property usable = new Property(13,
				boolean.class, "usable", false, "USABLE");
		public final static Property localIndex = new Property(14,
				int.class, "localIndex", false, "LOCAL_INDEX");
		/**
		 * Only the 18-argument constructor of FilterCategoryBean fills firstFilterId, pkgName and
		 * isDownloadOnGP.
		 */
		public final static Property firstFilterId = new Property(15,
				String.class, "firstFilterId", false, "FIRST_FILTER_ID");
		public final static Property pkgName = new Property(16,
				String.class, "pkgName", false, "PKG_NAME");
		public static final Property isDownloadOnGP = new Property(17,
				Boolean.class, "isDownloadOnGP", false, "IS_DOWNLOAD_ON_GP");
	}

}
