/*
 * A plain mutable holder with no checks, so any field may take any int value.
 */
package com.zalsavel.common;

/**
 * A rectangle by its top-left corner and size.
 */
public class Rectangle {

	public int x;
	public int y;
	public int width;
	public int height;
}
