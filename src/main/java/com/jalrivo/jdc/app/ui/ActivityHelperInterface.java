/*
 * Lets a caller get both an Activity and the app's AppContext from one object.
 */
package com.jalrivo.jdc.app.ui;

import android.app.Activity;

import com.jalrivo.jdc.app.AppContext;

public interface ActivityHelperInterface {
    Activity getActivity();

    AppContext getAppContext();
}
