/*
 * Abstract Serializable root whose only member names the UTF-8 charset.
 */
package com.jalrivo.jdc.app.bean;

import java.io.Serializable;

/**
 * 基类
 */
public abstract class Base implements Serializable {

    /**
     * Charset name that the toBytes methods pass to String.getBytes.
     */
    public static final String UTF8 = "UTF-8";

}
