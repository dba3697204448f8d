/*
 * Adds nothing to FamousBaseAct and uses its onClick as the click listener.
 */
package com.ralvitor.maapin.famous;

import android.view.View;

public class FamousShopAct extends FamousBaseAct implements View.OnClickListener {

}
