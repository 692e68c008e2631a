/*
 * Checks the start menu under Robolectric: its two buttons and background, that Play starts the
 * game for a result without closing the menu, and that both Quit and the back key show the same
 * thanks toast and finish the menu.
 */
package com.pelnezo.b2stmemgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Shared by the Quit and back tests, since both paths must show this exact toast.
	 */
	private static final String THANKS = "Thank you for playing B2ST Memory Game";
	private final MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void opensMenuWithPlayAndQuitOnTheBackground() {
		assertEquals("Play", ((Button) menu.findViewById(R.id.btPlay)).getText().toString());
		assertEquals("Quit", ((Button) menu.findViewById(R.id.btQuit)).getText().toString());
		assertEquals(R.drawable.b2stbackground,
				shadowOf(menu.findViewById(R.id.RelativeLayout01).getBackground()).getCreatedFromResId());
	}

	@Test
	public void playStartsGameForResultAndMenuStays() {
		menu.findViewById(R.id.btPlay).performClick();
		IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		// The game must be started with request code 1001.
		assertEquals(1001, started.requestCode);
		assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
		// The menu stays open beneath the game rather than being replaced.
		assertFalse(menu.isFinishing());
	}

	@Test
	public void quitThanksAndFinishes() {
		menu.findViewById(R.id.btQuit).performClick();
		assertEquals(THANKS, ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backThanksAndFinishes() {
		// Back is expected to behave exactly like Quit.
		menu.onBackPressed();
		assertEquals(THANKS, ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}
}
