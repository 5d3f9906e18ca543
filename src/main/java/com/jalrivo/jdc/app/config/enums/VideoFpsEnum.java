/*
 * Lists the selectable video frame rates, from 2 to 25. Each entry pairs a display label with its
 * frames-per-second number, returned by getValue.
 */
package com.jalrivo.jdc.app.config.enums;

public enum VideoFpsEnum {
	FPS_2("2 FPS", 2),
	FPS_4("4 FPS", 4),
	FPS_6("6 FPS", 6),
	FPS_8("8 FPS", 8),
	FPS_10("10 FPS", 10),
	FPS_15("15 FPS", 15),
	FPS_20("20 FPS", 20),
	FPS_25("25 FPS", 25);
	private String name;
	private int value;

	private VideoFpsEnum(String name, int value)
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
