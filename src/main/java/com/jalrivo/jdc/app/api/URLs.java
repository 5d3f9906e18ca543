/*
 * Builds the server base URL from host and port and lists endpoint paths relative to it.
 * HEADER_HOST and URL are computed once when the class loads, so reassigning HOST or PORT later
 * does not change them.
 */
package com.jalrivo.jdc.app.api;

import java.io.File;

public class URLs {

	public static String HOST = "192.168.57.83";
	public static String PORT = "8906";
	public static String HEADER_HOST = HOST + ":" + PORT;
	public static String URL = "http://"+HEADER_HOST + File.separator + "JDCServer";
	
	//----------------------------user接口-------------------------------
	public static String login = "/user/login.jetx";
	public static String USER_BY_USERIDS = "/user/listByIds.jetx";
	public static String USER_BY_USERID = "/user/listByUserId.jetx";
	
	//------------------------------location -----------------------------
	public static String SAVE_LOCATION = "/location/add.jetx";
}
