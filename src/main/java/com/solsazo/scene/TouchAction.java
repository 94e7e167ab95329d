/*
 * Touch changes passed to item hit tests and to onItemTouch.
 */
package com.solsazo.scene;

public enum TouchAction {
	UP,
	DOWN,
	OUT
}
