/*
 * Plain holder for one row of the letter-indexed list. Fields are set after construction, and any
 * of them may remain null.
 */
package com.neusoft.hrssapp.choice;

/**
 * 字母索引列表的一行：名称、编号和首字母（"A"–"Z" 或 "#"）。
 */
public class SortModel {

	private String id;
	private String name;
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
