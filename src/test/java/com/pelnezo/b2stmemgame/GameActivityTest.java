/*
 * Drives the memory game under Robolectric: each test opens the menu, clicks Play and builds the
 * game activity from the intent that click started. Tests pick a card set through the spinner and
 * read the dealt grid and image list straight from the activity's private fields. They then click
 * card buttons to check faces, the tries counter, the clock and pair removal. The clock keeps
 * reposting itself on the main looper and the pair check arrives from a Timer thread, so the
 * helpers run a fixed number of looper tasks and poll until the waiting second card clears, never
 * idling the looper.
 */
package com.pelnezo.b2stmemgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private final MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
	/**
	 * Field initializers run in textual order, so menu is already built when openGame clicks its
	 * Play button.
	 */
	private final ActivityController<GameActivity> screen = openGame();
	private final GameActivity game = screen.get();

	private ActivityController<GameActivity> openGame() {
		menu.findViewById(R.id.btPlay).performClick();
		// Building from the menu's started intent makes the game start exactly as the Play click
		// asked.
		return Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	@Test
	public void opensGameScreenWithPromptAndNoBoard() {
		Spinner spinner = (Spinner) game.findViewById(R.id.Spinner01);
		String[] items = new String[spinner.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = spinner.getItemAtPosition(i).toString();
		}
		// Position 0 is the prompt, so spinner positions 1 to 6 map to the six sets.
		assertEquals(Arrays.asList("Choose cards", "DJ", "HS", "JH", "YS", "KK", "DW"), Arrays.asList(items));
		assertEquals("Tries: 0", text(R.id.tv1));
		assertEquals("Time: 00:00:000", text(R.id.tv2));
		assertEquals(0, ((TableRow) game.findViewById(R.id.TableRow03)).getChildCount());
	}

	@Test
	public void pickDealsShuffledPairsOfThatSetAndPromptDealsNothing() {
		String[] sets = {"dj", "hs", "jh", "ys", "kk", "dw"};
		// Null on the first pass, and deepEquals(null, array) is false, so only later deals are
		// compared with the one before.
		int[][] before = null;
		for (int set = 1; set <= 6; set++) {
			TableLayout board = pick(set);
			assertEquals(6, board.getChildCount());
			Map<String, Integer> faces = new HashMap<String, Integer>();
			for (int y = 0; y < 6; y++) {
				assertEquals(4, ((TableRow) board.getChildAt(y)).getChildCount());
				for (int x = 0; x < 4; x++) {
					assertEquals("ic_card", face(button(x, y)));
					faces.merge(faceOf(x, y), 1, Integer::sum);
				}
			}
			// A 4 by 6 board holds 24 cards, so 12 distinct faces each seen twice means every card
			// has exactly one partner.
			assertEquals(12, faces.size());
			for (Map.Entry<String, Integer> face : faces.entrySet()) {
				assertTrue(face.getKey().startsWith("ic_" + sets[set - 1]));
				assertEquals(2, (int) face.getValue());
			}
			assertFalse(Arrays.deepEquals(before, cards()));
			before = cards();
			// After each deal the spinner is back on the prompt.
			assertEquals(0, ((Spinner) game.findViewById(R.id.Spinner01)).getSelectedItemPosition());
		}
		TableLayout board = pick(6);
		// Choosing the prompt replaces nothing: the very same board object stays.
		assertSame(board, pick(0));
	}

	@Test
	public void pickWhileAPairWaitsDealsAFreshBoard() throws Exception {
		pick(1);
		int[][] a = positions(0);
		button(a[0][0], a[0][1]).performClick();
		button(a[1][0], a[1][1]).performClick();
		pick(2);
		// Waiting past the 1300 ms check delay lets any check left from the old board fire before
		// the new board is inspected.
		Thread.sleep(1500);
		runTasks();
		assertEquals("Tries: 0", text(R.id.tv1));
		assertEquals("ic_card", face(button(a[0][0], a[0][1])));
		assertEquals(View.VISIBLE, button(a[0][0], a[0][1]).getVisibility());
	}

	@Test
	public void turningCardsShowsFacesCountsTriesAndHidesPairs() throws Exception {
		pick(1);
		int[][] a = positions(0);
		// 83456 ms reads as 01:23:456; only minutes and seconds are matched because the millis
		// part may drift.
		ShadowSystemClock.advanceBy(Duration.ofMillis(83456));
		button(a[0][0], a[0][1]).performClick();
		runTasks();
		assertEquals(faceOf(a[0][0], a[0][1]), face(button(a[0][0], a[0][1])));
		assertTrue(text(R.id.tv2).matches("Time: 01:23:\\d{3}"));
		// A try is counted on the second card of a pair, not the first.
		assertEquals("Tries: 0", text(R.id.tv1));
		button(a[1][0], a[1][1]).performClick();
		assertEquals(faceOf(a[1][0], a[1][1]), face(button(a[1][0], a[1][1])));
		assertEquals("Tries: 1", text(R.id.tv1));
		awaitCheck();
		assertEquals(View.INVISIBLE, button(a[0][0], a[0][1]).getVisibility());
		assertEquals(View.INVISIBLE, button(a[1][0], a[1][1]).getVisibility());
	}

	@Test
	public void differentFacesTurnBackAndExtraPressesCountNothing() throws Exception {
		pick(1);
		int[][] a = positions(0), b = positions(1), c = positions(2);
		button(a[0][0], a[0][1]).performClick();
		// Pressing the already turned card again neither completes a pair nor counts a try.
		button(a[0][0], a[0][1]).performClick();
		assertEquals("Tries: 0", text(R.id.tv1));
		button(b[0][0], b[0][1]).performClick();
		// A third card pressed while a pair waits stays face down and adds no try.
		button(c[0][0], c[0][1]).performClick();
		assertEquals("Tries: 1", text(R.id.tv1));
		assertEquals("ic_card", face(button(c[0][0], c[0][1])));
		awaitCheck();
		assertEquals("ic_card", face(button(a[0][0], a[0][1])));
		assertEquals("ic_card", face(button(b[0][0], b[0][1])));
		assertEquals(View.VISIBLE, button(a[0][0], a[0][1]).getVisibility());
	}

	@Test
	public void lastPairStopsTheClock() throws Exception {
		pick(3);
		for (int value = 0; value < 12; value++) {
			// One second per pair guarantees the final time shown is not zero.
			ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
			for (int[] card : positions(value)) {
				button(card[0], card[1]).performClick();
			}
			runTasks();
			awaitCheck();
		}
		String shown = text(R.id.tv2);
		assertNotEquals("Time: 00:00:000", shown);
		// Five more seconds and further tasks must leave the text unchanged once all 12 pairs are
		// gone.
		ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
		runTasks();
		assertEquals(shown, text(R.id.tv2));
	}

	@Test
	public void backClosesGameAndMenuStays() {
		pick(1);
		button(0, 0).performClick();
		runTasks();
		game.onBackPressed();
		assertTrue(game.isFinishing());
		assertFalse(menu.isFinishing());
		screen.pause().stop().destroy();
		runTasks();
		// An idle looper after destroy shows the clock stopped reposting.
		assertTrue(shadowOf(getMainLooper()).isIdle());
	}

	private TableLayout pick(int position) {
		((Spinner) game.findViewById(R.id.Spinner01)).setSelection(position);
		shadowOf(getMainLooper()).idle();
		return board();
	}

	private TableLayout board() {
		return (TableLayout) ((TableRow) game.findViewById(R.id.TableRow03)).getChildAt(0);
	}

	private Button button(int x, int y) {
		return (Button) ((TableRow) board().getChildAt(y)).getChildAt(x);
	}

	private int[][] cards() {
		return ReflectionHelpers.getField(game, "cards");
	}

	// The two [x, y] places that hold face value.
	private int[][] positions(int value) {
		int[][] cards = cards(), found = new int[2][];
		int n = 0;
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 6; y++) {
				if (cards[x][y] == value) {
					found[n++] = new int[] {x, y};
				}
			}
		}
		return found;
	}

	private String faceOf(int x, int y) {
		// The dealt value indexes the activity's image list, and the drawable's source resource
		// name is the expected face, such as an ic_dj entry.
		List<Drawable> images = ReflectionHelpers.getField(game, "images");
		return name(shadowOf(images.get(cards()[x][y])).getCreatedFromResId());
	}

	private String face(Button button) {
		// A face-down card has the ic_card background, so this name tells which side is showing.
		return name(shadowOf(button.getBackground()).getCreatedFromResId());
	}

	private String name(int id) {
		return game.getResources().getResourceEntryName(id);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString().trim();
	}

	// The clock reposts itself, so the looper is run a bounded number of tasks, never to idle.
	private void runTasks() {
		for (int i = 0; i < 50; i++) {
			shadowOf(getMainLooper()).runOneTask();
		}
	}

	// The pair check comes from a Timer thread 1300 ms after the second card.
	private void awaitCheck() throws Exception {
		// The ten-second bound keeps a check that never arrives from hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (ReflectionHelpers.getField(game, "seconedCard") != null && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			runTasks();
		}
	}
}
