// Stand-in for the ad exchange SDK's data source (com.umeng.xp.controller.ExchangeDataService).
package com.umeng.xp.controller;

public class ExchangeDataService {
	/** 是否自动填充，0 为不填充 */
	public int autofill;
}
