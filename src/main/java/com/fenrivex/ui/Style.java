/*
 * Holds a fixed table of four ARGB color ints shared as a constant.
 */
package com.fenrivex.ui;

public class Style {

	public static final int[] colors = new int[] { 0xFFFC432F, 0xFF319CF6,
			0xFF3DAD4C,
			0xFF66BBFF };

}
