/*
 * Lists five encoding presets. Each pairs a display label with a level from 1 to 5, and the labels
 * trade efficiency against quality.
 */
package com.jalrivo.jdc.app.config.enums;

/**
 * 编码预设
 */
public enum VideoPresetEnum {
	PRESET_A("最高效率，较低质量", 1),
	PRESET_B("较高效率，较低质量", 2),
	/**
	 * This entry's label marks it as the balanced default.
	 */
	PRESET_C("性能均衡（默认）", 3),
	PRESET_D("较高质量，较低效率", 4),
	PRESET_E("最高质量，较低效率", 5);

	private String name;
	private int value;

	private VideoPresetEnum(String name, int value)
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
