package com.valnevex.lib.baseworld.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * One tab of a MainTabFrame: the activity it hosts and the extras it is started with.
 */
public class TabObject {
	public final Class<? extends Activity> activityClass;
	public final Bundle extras;

	public TabObject(Class<? extends Activity> activityClass, Bundle extras) {
		this.activityClass = activityClass;
		this.extras = extras;
	}
}
