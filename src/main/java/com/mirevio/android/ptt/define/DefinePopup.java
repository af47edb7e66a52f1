/*
 * Empty class with no fields or methods.
 */
package com.mirevio.android.ptt.define;

public class DefinePopup {
}
