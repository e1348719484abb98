/*
 * Holds a filter's title and summary, plus score, ranking and sort order, each boxed so that an
 * absent value stays null. version starts at 1, and no method of this class reads or changes it.
 */
package com.syneno.db.bean;

public class FilterMeta {

	private Long id;
	private String title;
	private String summary;
	private Integer score;
	private Integer ranking;
	private Integer sortOrder;
	private Integer version = 1;

	public FilterMeta() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getRanking() {
		return ranking;
	}

	public void setRanking(Integer ranking) {
		this.ranking = ranking;
	}
}
