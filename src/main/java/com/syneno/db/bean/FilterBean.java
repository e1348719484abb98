/*
 * Holds one filter's persisted record: its identity, display and unlock state, position within its
 * category, download source and descriptive metadata. FilterBeanDao writes each field to a column
 * of the FILTER_BEAN table through the getters. It rebuilds instances through the 22-argument
 * constructor, so that constructor's parameter order follows the table's column order rather than
 * the order of the field declarations. The class is Serializable, and FilterCategoryBean keeps one
 * instance as its selected filter.
 */
package com.syneno.db.bean;

import java.io.Serializable;

public class FilterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Database row key, which is null until the row is inserted. After insert,
	 * FilterBeanDao.updateKeyAfterInsert stores the generated id here, and the DAO treats null as
	 * meaning the bean has no key yet.
	 */
	private Long id;

	private String name;

	private String moduleId;
	/**
	 * type, unLock, color and status are stored in NOT NULL integer columns, so a value that was
	 * never set persists as 0.
	 */
	private int type;
	/**
	 * Persisted as 1 or 0 in the CHECKED column, and read back as true for any non-zero value;
	 * isChecked and getChecked both return this field.
	 */
	private boolean checked;
	private int unLock;
	private int color;
	
	private int status;
	
	/**
	 * 表示当前滤镜在分类中的位置
	 */
	private int localIndex;
	
	/** 滤镜icon */
	private String imageUrl;
	/** 滤镜包名 */
	private String packageName;
	/** 滤镜的下载地址 */
	private String downloadUrl;
	/** 滤镜资源的大小 */
	private String size;
	
	/** 滤镜uri */
	private String apkUri;
	
	private String story, icon, preview, lastupdate;
	/**
	 * Defaults to 1, so a bean built with the no-argument or the 12-argument constructor persists
	 * version 1 unless a setter changes it later.
	 */
	private int versionCode = 1;
	private String author, authorUrl;
	
	private String categoryId;
	
	public FilterBean() {
	}

	/**
	 * Builds a bean that has no key, checked flag, module id, story, icon, preview, last update or
	 * author fields. The key and those strings stay null, checked stays false and versionCode
	 * keeps its default of 1.
	 */
	public FilterBean(String categoryId, String name, int type, int unLock,
			int color, int status, int localIndex, String imageUrl,
			String packageName, String downloadUrl, String size, String apkUri) {
		super();
		this.categoryId = categoryId;
		this.name = name;
		this.type = type;
		this.unLock = unLock;
		this.color = color;
		this.status = status;
		this.localIndex = localIndex;
		this.imageUrl = imageUrl;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.size = size;
		this.apkUri = apkUri;
	}

	/**
	 * Sets every persisted field. FilterBeanDao.readEntity calls it with column values in table
	 * order, which is why categoryId follows size here and apkUri follows categoryId. Reordering
	 * these parameters means changing that call to match.
	 */
	public FilterBean(Long id, String name, int type, boolean checked,
			int unLock, int color, int status, int localIndex, String imageUrl,
			String packageName, String downloadUrl, String size,
			String categoryId, String apkUri, String moduleId, String story,
			String icon, String preview, String lastupdate, int versionCode,
			String author, String authorUrl) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.checked = checked;
		this.unLock = unLock;
		this.color = color;
		this.status = status;
		this.localIndex = localIndex;
		this.imageUrl = imageUrl;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.size = size;
		this.categoryId = categoryId;
		this.apkUri = apkUri;
		this.moduleId = moduleId;
		this.story = story;
		this.icon = icon;
		this.preview = preview;
		this.lastupdate = lastupdate;
		this.versionCode = versionCode;
		this.author = author;
		this.authorUrl = authorUrl;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUnLock() {
		return unLock;
	}

	public void setUnLock(int unLock) {
		this.unLock = unLock;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLocalIndex() {
		return localIndex;
	}

	public void setLocalIndex(int localIndex) {
		this.localIndex = localIndex;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getApkUri() {
		return apkUri;
	}

	public void setApkUri(String apkUri) {
		this.apkUri = apkUri;
	}

	
	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getStory() {
		return story;
	}

	public void setStory(String story) {
		this.story = story;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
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

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Returns the same value as isChecked; FilterBeanDao.bindValues and readEntity use this form.
	 */
	public boolean getChecked() {
		return this.checked;
	}

}
