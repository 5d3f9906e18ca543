/*
 * Lists the selectable video bit rates. Each entry pairs a display label with a value in bits per
 * second, so the 60kbps entry holds 60000. QUALITY holds 0 instead of a rate.
 */
package com.jalrivo.jdc.app.config.enums;

public enum VideoBitRateEnum {
	QUALITY("质量优先模式", 0),
	/**
	 * This entry's label marks it as the default choice.
	 */
	KBPS_60("60kbps(默认)", 60000),
	KBPS_80("80kbps", 80000),
	KBPS_100("100kbps", 100000),
	KBPS_150("150kbps", 150000),
	KBPS_200("200kbps", 200000),
	KBPS_300("300kbps", 300000),
	KBPS_500("500kbps", 500000),
	KBPS_800("800kbps", 800000),
	KBPS_1000("1000kbps", 1000000);
	private String name;
	private int value;

	private VideoBitRateEnum(String name, int value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public int getValue()
	{
		return value;
	}


}
