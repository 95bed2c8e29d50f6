/*
 * Holds one entry of the user's dictation history. JsonProvider fills each public String field by
 * reflection from the JSON key of the same name, and MyDictation lists these entries.
 */
package com.hj.dictation.bean;

import java.io.Serializable;

/**
 * 用户的一条听写记录，字段名与服务器 JSON 的键相同
 */
public class History implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 听写(ItemDetail)的 ID */
	public String ArticleID;
	public String ArticleTitle;
	public String Lang;
	public String Score;

	public String getArticleID() {
		return ArticleID;
	}

	public String getArticleTitle() {
		return ArticleTitle;
	}

	public String getLang() {
		return Lang;
	}

	public String getScore() {
		return Score;
	}
}
