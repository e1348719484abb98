/*
 * Holds a filter category record, which FilterCategoryBeanDao persists column by column, plus the
 * category's currently selected FilterBean, which has no column and lives only in memory or in
 * serialized form. The DAO reads rows through the 18-argument constructor and writes them through
 * the getters. Both constructors store their iconUrl argument in banner and their backgroundUrl
 * argument in iconUrl. Because the DAO passes the BANNER and ICON_URL columns in those positions,
 * a stored row reads back with each value in the field it came from.
 */
package com.syneno.db.bean;

import java.io.Serializable;

/**
 * A filter category data bean
 * 
 */
public class FilterCategoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int BUILDIN_CATEGORY_ID_MAX = 4000;

	/**
	 * Row key, which is null until the row is inserted and is then set by
	 * FilterCategoryBeanDao.updateKeyAfterInsert.
	 */
	private Long id;

	/** banner image url */
	private String banner;
	/** Last update */
	private String lastUpdate;
	/** page style */
	private String style;

	private String additional;

	/**
	 * Boxed so that three states persist: null is written as SQL NULL in IS_DOWNLOAD_ON_GP, true
	 * as 1 and false as 0.
	 */
	private Boolean isDownloadOnGP;

	/** filter category id */
	private String categoryId;
	private String name;
	private int type;
	private String story;
	private String author;
	private String authorUrl;
	/** image url */
	private String iconUrl;
	/** image local resource id, default value: 0 */
	private int iconResId;
	/** Default value:{@code false} */
	private boolean usable;

	/** local index */
	private int localIndex;
	private String pkgName;

	/**
	 * Not mapped to any column. A freshly loaded bean has null here, and loading a row into an
	 * existing bean leaves this reference as it was.
	 */
	private FilterBean selFilterBean;

	/**
	 * the id of the first filter of the category
	 */
	private String firstFilterId;

	public String getFirstFilterId() {
		return firstFilterId;
	}

	public void setFirstFilterId(String firstFilterId) {
		this.firstFilterId = firstFilterId;
	}

	public FilterCategoryBean() {
	}

	/**
	 * Leaves firstFilterId, pkgName, isDownloadOnGP and selFilterBean null; id may be null for a
	 * bean that has not been inserted yet.
	 */
	public FilterCategoryBean(Long id, String categoryId, String name,
			int type, String story, String author, String authorUrl,
			String iconUrl, String backgroundUrl, int iconResId,
			String lastUpdate, String style, String additional, boolean usable,
			int localIndex) {
		super();
		this.id = id;
		this.categoryId = categoryId;
		this.name = name;
		this.type = type;
		this.story = story;
		this.author = author;
		this.authorUrl = authorUrl;
		this.banner = iconUrl;
		this.iconResId = iconResId;
		this.iconUrl = backgroundUrl;
		this.lastUpdate = lastUpdate;
		this.style = style;
		this.additional = additional;
		this.usable = usable;
		this.localIndex = localIndex;
	}

	/**
	 * FilterCategoryBeanDao.readEntity calls this form, passing the BANNER column as iconUrl and
	 * the ICON_URL column as backgroundUrl.
	 */
	public FilterCategoryBean(Long id, String categoryId, String name,
			int type, String story, String author, String authorUrl,
			String iconUrl, String backgroundUrl, int iconResId,
			String lastUpdate, String style, String additional, boolean usable,
			int localIndex, String firstFilterId, String pkgName,
			Boolean isDownloadOnGP) {
		super();
		this.id = id;
		this.categoryId = categoryId;
		this.name = name;
		this.type = type;
		this.story = story;
		this.author = author;
		this.authorUrl = authorUrl;
		this.banner = iconUrl;
		this.iconResId = iconResId;
		this.iconUrl = backgroundUrl;
		this.lastUpdate = lastUpdate;
		this.style = style;
		this.additional = additional;
		this.usable = usable;
		this.localIndex = localIndex;
		this.firstFilterId = firstFilterId;
		this.pkgName = pkgName;
		this.isDownloadOnGP = isDownloadOnGP;
	}

	public FilterBean getSelFilterBean() {
		return selFilterBean;
	}

	public void setSelFilterBean(FilterBean selFilterBean) {
		this.selFilterBean = selFilterBean;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Backed by a primitive, so a new bean reports false until set; it is persisted as 1 or 0.
	 */
	public boolean getUsable() {
		return usable;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	public int getLocalIndex() {
		return localIndex;
	}

	public void setLocalIndex(int localIndex) {
		this.localIndex = localIndex;
	}

	public String getStory() {
		return story;
	}

	public void setStory(String story) {
		this.story = story;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorUrl() {
		return authorUrl;
	}

	public void setAuthorUrl(String authorUrl) {
		this.authorUrl = authorUrl;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAdditional() {
		return additional;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * Collapses the three states for callers that need a plain boolean: null and false both give
	 * false.
	 */
	public boolean isDownloadOnGP() {
		if (null == isDownloadOnGP) {
			return false;
		} else {
			return isDownloadOnGP;
		}
	}

	/**
	 * Takes a primitive that is autoboxed, so it can only store true or false; setIsDownloadOnGP
	 * is the way to store null.
	 */
	public void setDownloadOnGP(boolean isDownloadOnGP) {
		this.isDownloadOnGP = isDownloadOnGP;
	}

	/**
	 * Returns the raw value, including null; the DAO writes and restores the column through this
	 * pair of accessors.
	 */
	public Boolean getIsDownloadOnGP() {
		return isDownloadOnGP;
	}

	public void setIsDownloadOnGP(Boolean isDownloadOnGP) {
		this.isDownloadOnGP = isDownloadOnGP;
	}

}
