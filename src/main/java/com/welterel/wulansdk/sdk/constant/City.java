package com.welterel.wulansdk.sdk.constant;

// 城市
public enum City {
	fangchenggang("防城港市", 1), // 防城港市
	nanning("南宁市", 2), // 南宁市
	chongzuo("崇左市", 3), // 崇左市
	liuzhou("柳州市", 4), // 柳州市
	laibing("来宾市", 5), // 来宾市
	guilin("桂林市", 6), // 桂林市
	wuzhou("梧州市", 7), // 梧州市
	hezhou("贺州市", 8), // 贺州市
	yulin("玉林市", 9), // 玉林市
	guigang("贵港市", 10), // 贵港市
	baise("百色市", 11), // 百色市
	qinzhou("钦州市", 12), // 钦州市
	hechi("河池市", 13), // 河池市
	beihai("北海市", 14); // 北海市

	private String name; // 成员变量
	private int index;

	// 构造方法
	private City(String name, int index) {
		this.name = name;
		this.index = index;
	}

	// 普通方法
	public static String getName(int index) {
		for (City c : City.values()) {
			if (c.getIndex() == index) {
				return c.name;
			}
		}
		return null;
	}

	// get set 方法
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
