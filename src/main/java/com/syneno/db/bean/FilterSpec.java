/*
 * Describes one filter entry by its tag, key, index within its category, label and state, and is
 * built through the create factory. Identity is the pair of key and index: equals and hashCode use
 * only those two fields. Specs that differ only in label, tag, kind, count or flag therefore
 * compare equal and collapse into one entry in hash-based collections.
 */
package com.syneno.db.bean;

/**
 * Filter spec: category key, index, label and state of a filter entry
 */
public class FilterSpec {
	/**
	 * tag of the filter
	 */
	private String tag;
	/**
	 * key of the filter; compared in equals together with the index
	 */
	private String key;
	private int kind;
	private boolean enabled;
	private int level = 1;
	/**
	 * the filter index in the category
	 */
	private int index = 0;
	/**
	 * show filter text name
	 */
	private String label;
	private Integer count = 0;
	private Boolean flag;

	/**
	 * Stores isNew in flag, which isFlag reads; count is boxed into an Integer.
	 */
	public static FilterSpec create(String tag, String key, int kind,
			int count, boolean enabled, int level, int index, String label,
			boolean isNew) {
		FilterSpec filterSpec = new FilterSpec();
		filterSpec.setTag(tag);
		filterSpec.setKey(key);
		filterSpec.setKind(kind);
		filterSpec.setCount(count);
		filterSpec.setEnabled(enabled);
		filterSpec.setLevel(level);
		filterSpec.setIndex(index);
		filterSpec.setLabel(label);
		filterSpec.setFlag(isNew);
		return filterSpec;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && (o instanceof FilterSpec)) {
			FilterSpec spec = (FilterSpec) o;
			// Compares the other spec's key with this one's, then the indexes. For example, key
			// "a" with index 2 matches any spec that also has key "a" and index 2.
			if (spec.getKey().equals(getKey()) && spec.getIndex() == getIndex()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals uses, counting a null key as 0. Example: key
		// "a" (hash 97) and index 2 give 31 * 97 + 2 = 3009.
		return 31 * (key == null ? 0 : key.hashCode()) + index;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * kind has no getter, so callers test it with this comparison.
	 */
	public boolean hasKind(int kind) {
		return this.kind == kind;
	}

	public boolean hasIndex(int index) {
		return this.index == index;
	}

	/**
	 * flag starts null, which reads as false until create or setFlag stores a value.
	 */
	public boolean isFlag() {
		if (null == flag) {
			return false;
		} else {
			return flag;
		}
	}

	public void setFlag(boolean isNew) {
		this.flag = isNew;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
