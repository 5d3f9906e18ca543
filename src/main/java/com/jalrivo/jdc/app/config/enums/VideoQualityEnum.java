/*
 * Lists three video quality levels, each with a display label and a value from 2 to 4. MIDDLE's
 * label marks it as the default.
 */
package com.jalrivo.jdc.app.config.enums;

public enum VideoQualityEnum {
	NORMAL("普通视频质量", 2),
	MIDDLE("中等视频质量（默认）", 3),
	GOOD("较好视频质量", 4);
	private String name;
	private int value;
	private VideoQualityEnum(String name, int value)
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
