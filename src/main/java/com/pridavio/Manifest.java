/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package com.pridavio;

public final class Manifest{
	public static final class permission{
		public static final String C2D_MESSAGE="com.pridavio.permission.C2D_MESSAGE";
	}
}
