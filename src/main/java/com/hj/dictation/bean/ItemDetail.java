/*
 * Holds one listening item as strings. JsonProvider fills each public field by reflection from the
 * JSON key of the same name. DBManager copies the same fields to and from columns with matching
 * names. ListenListActivity passes the item to DictationDetail as a Serializable extra.
 */
package com.hj.dictation.bean;

import java.io.Serializable;

/**
 * 一篇听写(听力材料)，字段名与服务器 JSON 的键相同
 */
public class ItemDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Also the primary key of the item_detail table, so saving an item whose ID is already stored
	 * overwrites that row instead of adding another.
	 */
	public String ID;
	public String MenuID;
	public String cTitle;
	public String sTitle;
	public String Summary;
	public String Source;
	public String Trans;
	public String Annotation;
	public String AudioUrl;
	/** 时长(秒) */
	public String Duration;
	public String ListenCount;
	/** "/Date(毫秒)/" */
	public String ReleaseDate;
	public String Lang;
	public String ListenLevel;

	public String getId() {
		return ID;
	}

	public String getcTitle() {
		return cTitle;
	}

	public String getsTitle() {
		return sTitle;
	}

	public String getSummary() {
		return Summary;
	}

	public String getSource() {
		return Source;
	}

	public String getTrans() {
		return Trans;
	}

	public String getAnnotation() {
		return Annotation;
	}

	public String getAudioUrl() {
		return AudioUrl;
	}

	public String getDuration() {
		return Duration;
	}

	public String getListenCount() {
		return ListenCount;
	}

	public String getReleaseDate() {
		return ReleaseDate;
	}

	public String getLang() {
		return Lang;
	}

	public String getListenLevel() {
		return ListenLevel;
	}

	@Override
	public String toString() {
		// Leaves out Summary, Source, Trans and Annotation; every other field is printed.
		return "ItemDetail [ID=" + ID + ", MenuID=" + MenuID + ", cTitle=" + cTitle + ", sTitle=" + sTitle
				+ ", AudioUrl=" + AudioUrl + ", Duration=" + Duration + ", ListenCount=" + ListenCount
				+ ", ReleaseDate=" + ReleaseDate + ", Lang=" + Lang + ", ListenLevel=" + ListenLevel + "]";
	}
}
