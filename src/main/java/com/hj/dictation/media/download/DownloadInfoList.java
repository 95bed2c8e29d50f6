/*
 * Wraps an id-to-URL map in a Serializable holder so it can travel in an Intent's Bundle extras.
 */
package com.hj.dictation.media.download;

import java.io.Serializable;
import java.util.Map;

public class DownloadInfoList implements Serializable {
	
	private static final long serialVersionUID = 4147396489849754347L;
	public Map<String,String> downloadList;
	
	public DownloadInfoList(Map<String,String> downloadlist){
		this.downloadList = downloadlist;
	}
	
}
