package com.jalrivo.jdc.app.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**

 * 用这个注解注明的属性，在转化成json的时候忽略
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonIgnore {

}
