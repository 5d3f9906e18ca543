/*
 * Holds the string command codes and error codes used with ChatCmd, plus a static map from error
 * codes to their messages. Only 401 and 402 are mapped, so getErrorMessage returns null for the
 * command codes and for any unknown code.
 */
package com.jalrivo.jdc.app.bean;

import java.util.HashMap;
import java.util.Map;

public abstract class CmdConsts {

	/**
	 * 查询历史记录
	 */
	public static final String QUERY_MSG_HISTROY = "1001";
	/**
	 * 保存位置信息
	 */
	public static final String SEND_LOCATION = "1101";

	/** 公共异常 */
	public static final String ERROR_COMMON = "401";
	/** 数据格式异常 */
	public static final String ERROR_FORMAT = "402";

	private static Map<String, String> msgMap = new HashMap<String, String>();

	static {

		msgMap.put(ERROR_COMMON, "执行错误！");
		msgMap.put(ERROR_FORMAT, "消息解析错误，请发送utf8编码的json字符串");
	}

	/**
	 * 获取指定代码对应的异常消息
	 * 
	 * @param code
	 *            异常代码
	 * @return
	 */
	public static String getErrorMessage(String code) {
		return msgMap.get(code);
	}
	
	

}
