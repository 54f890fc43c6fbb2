package com.zallelin.nologin.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activities that added themselves, in the order they did. One that has finished no longer
 * counts and is dropped.
 */
public class AppManager {
	private static AppManager instance;
	private List<Activity> activityStack = new ArrayList<Activity>();

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public boolean isSpecificActivityInStack(Class<?> cls) {
		activityStack.removeIf(Activity::isFinishing);
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/** Finishes and drops every activity of that class. */
	public void killActivity(Class<?> cls) {
		Iterator<Activity> iterator = activityStack.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (activity.getClass().equals(cls)) {
				activity.finish();
				iterator.remove();
			}
		}
	}

	/** Finishes and drops the activity added last. */
	public void killTopActivity() {
		activityStack.removeIf(Activity::isFinishing);
		if (!activityStack.isEmpty()) {
			activityStack.remove(activityStack.size() - 1).finish();
		}
	}
}
