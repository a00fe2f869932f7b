/*
 * Rather than asserting behaviour, the test shows what a user would see at launch. The launcher
 * intent is resolved against the app's own manifest, the first match is built with that same
 * intent, and its view tree is walked to print every visible, non-empty text.
 */
package com.dalvavo.tpms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * Starts the app in its host, Robolectric, as a launcher does: resolves the manifest's
 * MAIN/LAUNCHER activity, starts it and prints the texts that its screen shows.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// setPackage keeps the search to this app's activities.
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		final List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertFalse("no MAIN/LAUNCHER activity", found.isEmpty());
		// Where several activities match, the first is used.
		final String name = found.get(0).activityInfo.name;
		// The launcher intent, now aimed at the class, becomes the activity's own intent, so
		// getIntent returns it; setup runs create through resume.
		final Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
		System.out.println("Started " + name + "; its screen shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		// Children are walked depth-first in order, so the printed lines follow the tree.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
