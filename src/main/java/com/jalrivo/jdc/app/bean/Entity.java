package com.jalrivo.jdc.app.bean;

/**
 * 实体基类
 */
public abstract class Entity extends Base {

}
