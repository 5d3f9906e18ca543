/*
 * Holds one chat message: sender and receiver ids, text, receive time, data type and file path.
 */
package com.jalrivo.jdc.app.bean;

import java.util.Date;

/**
 * 消息
 *
 */
public class Messages extends Entity {
	private int fromUserId;
	private int toUserId;
	private String contentStr;
	
	private Date receiveDate;
	
	private String dataType;
	private String filePath;

	
}
