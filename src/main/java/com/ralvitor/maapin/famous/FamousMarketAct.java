/*
 * Adds nothing to FamousBaseAct and inherits all of its screen and behavior.
 */
package com.ralvitor.maapin.famous;

public class FamousMarketAct extends FamousBaseAct {

}
