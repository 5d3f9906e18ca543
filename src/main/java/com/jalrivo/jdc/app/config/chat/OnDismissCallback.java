/*
 * Declares a single callback that takes a ListView and an array of row positions.
 */
package com.jalrivo.jdc.app.config.chat;

import android.widget.ListView;

public interface OnDismissCallback {
	public void onDismiss(ListView listView, int[] reverseSortedPositions);
}
