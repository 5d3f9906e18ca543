/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.jalrivo.jdc.app.adapter;

public class MyUserListAdapter{

}
