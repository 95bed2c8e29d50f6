/*
 * Holds one listening program. JsonProvider fills its public fields from the JSON keys of the same
 * names, and MyDictation sends it to ProgramDetail as a Serializable extra.
 */
package com.hj.dictation.bean;

import java.io.Serializable;

/**
 * 听力节目，字段名与服务器 JSON 的键相同
 */
public class Program implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ID;
	public String Name;
	public String Summary;
	/** 节目图标的地址 */
	public String Logo;
	/** 难度 "1".."5" */
	public String Level;
	public String Lang;

	public String getId() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public String getSummary() {
		return Summary;
	}

	public String getLogo() {
		return Logo;
	}

	public String getLevel() {
		return Level;
	}
}
