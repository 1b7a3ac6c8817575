/*
 * Application subclass whose onCreate only defers to AppApplication and adds nothing.
 */
package com.sun.tuituizu;

public class MainApplication extends AppApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
