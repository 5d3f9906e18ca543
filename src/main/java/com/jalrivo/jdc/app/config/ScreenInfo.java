/*
 * Static screen width and height slots, left at 0 until code assigns them.
 */
package com.jalrivo.jdc.app.config;

public class ScreenInfo
{
	public static int WIDTH;
	public static int HEIGHT;
}
