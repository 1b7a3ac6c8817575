/*
 * Holds a custom permission name as a nested string constant for use in code.
 */
package com.sun.tuituizu;

public final class Manifest {
	public static final class permission {
		public static final String tuituizu = "getui.permission.GetuiService.com.sun.tuituizu";
	}
}
