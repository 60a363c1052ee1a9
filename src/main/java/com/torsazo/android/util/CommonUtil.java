/*
 * Moves a view to the end of the given list, appending it if absent, and returns that same list.
 */
package com.torsazo.android.util;

import android.view.View;

import java.util.List;

public class CommonUtil {
	public static List<View> addItem(List<View> focusList, View view){
		if (focusList.contains(view)) {
			focusList.remove(view);
			focusList.add(view);
		} else {
			focusList.add(view);
		}
		return focusList;
	}
}
