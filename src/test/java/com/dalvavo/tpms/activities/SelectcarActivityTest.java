/*
 * Checks that each choice on the select screen starts the matching main screen and closes the
 * select screen. Each check uses its own new instance.
 */
package com.dalvavo.tpms.activities;

import com.dalvavo.beacon.chylyngtpms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectcarActivityTest {

	private void assertOpens(int button, Class<?> screen) {
		final SelectcarActivity activity = Robolectric.buildActivity(SelectcarActivity.class).setup().get();
		activity.findViewById(button).performClick();
		// The started intent names the screen class, and the select screen finishes so back
		// doesn't return to it.
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theCarButtonOpensTheCarScreen() {
		assertOpens(R.id.btn_slect_car, CarMainActivity.class);
	}

	@Test
	public void theMotorcycleButtonOpensTheMotorcycleScreen() {
		assertOpens(R.id.btn_slect_motorcycle, MotoMainActivity.class);
	}
}
