/*
 * Has the same reply shape and JSON-to-bytes serialization as ChatCmd, but data is typed as a list
 * of UserInfo. code and serialVersionUID carry JsonIgnore and are left out of the JSON along with
 * transient fields. Its error(code) builds and returns a ChatCmd, not a ChatCmdList.
 */
package com.jalrivo.jdc.app.bean;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

/**
 * 聊天指令中间类
 *
 */
public class ChatCmdList implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 2170753098968525751L;
    @JsonIgnore
    private String code;// 相应代码
    private String message;// 相应消息
    /**
     * Serialized into the JSON together with message and attrs, unlike code.
     */
    private List<UserInfo> data;
    private Map<String, Object> attrs = new HashMap<String, Object>();

    public Object getAttr(String name) {
        return attrs.get(name);
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public String getCode() {
        return code;
    }

    public List<UserInfo> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setAttr(String name, Object value) {
        this.attrs.put(name, value);
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<UserInfo> data) {
        this.data = data;
    }

    public ChatCmdList setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Returns null instead of bytes when UTF-8 encoding fails, after logging the JSON text.
     */
    public byte[] toBytes() {
    	String res = toJsonString();
        byte[] bytes = null;
		try {
			 bytes = res.getBytes(Base.UTF8);
		} catch (UnsupportedEncodingException e) {
			Log.e("格式化错误",res);
		}
        return bytes;
    }

    public String toJsonString() {
    	// The config is rebuilt on each call so that JsonIgnore-annotated fields are skipped by
    	// JSONObject.fromObject.
    	JsonConfig config = new JsonConfig();
		// 加载忽略字段的注解
		config.addIgnoreFieldAnnotation(JsonIgnore.class);
		config.setIgnoreTransientFields(true);
		JSONObject jo = JSONObject.fromObject(this,config);
		return jo.toString();
    }

    /**
     * 获取一个异常消息
     *
     * @param code
     * @return
     */
    public static ChatCmd error(String code) {
        // Produces a ChatCmd; its message is null for any code that CmdConsts does not map.
        ChatCmd cmd = new ChatCmd();
        cmd.setCode(code);
        cmd.setMessage(CmdConsts.getErrorMessage(code));
        return cmd;
    }
}
