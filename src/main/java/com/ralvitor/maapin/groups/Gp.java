/*
 * Shared static state: setTopBarColor paints a view with TopBarColor only while MaapinState is
 * false.
 */
package com.ralvitor.maapin.groups;

import android.graphics.Color;
import android.view.View;

public class Gp {

	public static int TopBarColor = Color.BLACK;
	public static boolean MaapinState = false;
	
	public static void setTopBarColor(View view){
		if(!MaapinState)
			view.setBackgroundColor(TopBarColor);
	}
}
