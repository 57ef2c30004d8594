/*
 * Tests the sliding puzzle activity and its jigsaw subclass on a 3x3 grid of photo cells. start
 * launches either with the bundled photo2.png, and set overwrites the order array and calls show
 * so cell clicks start from a known layout. order[i] is the piece at cell i, and in the sliding
 * puzzle the value 8 marks the gap, whose cell has no bitmap.
 */
package infire.leg.model.slideshow;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	private <T extends PuzzleActivity> T start(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("pngFile", "img/photo2.png").putExtra("ass", true).putExtra("showphoto", 1);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void set(PuzzleActivity a, int... order) {
		// Copies only order.length entries, nine in these tests, then redraws the cells.
		System.arraycopy(order, 0, a.order, 0, order.length);
		a.show();
	}

	@Test
	public void slidingShufflesSolvablyAndSlidesOnlyNextToTheGap() {
		Intent missing = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
				.putExtra("pngFile", "/sdcard/GirlsGallery/Yen7.png").putExtra("ass", false);
		// When pngFile can't be opened, the activity finishes during create.
		assertTrue(Robolectric.buildActivity(PuzzleActivity.class, missing).create().get().isFinishing());
		PuzzleActivity a = start(PuzzleActivity.class);
		for (int k = 0; k < 20; k++) {
			assertFalse(a.solved());
			int inversions = 0;
			// Counts inversions among the eight real pieces, skipping the gap; on a 3-wide board a
			// layout is solvable only when this count is even, so every shuffle is checked.
			for (int i = 0; i < 9; i++) {
				for (int j = i + 1; j < 9; j++) {
					inversions += a.order[i] != 8 && a.order[j] != 8 && a.order[i] > a.order[j] ? 1 : 0;
				}
			}
			assertEquals(0, inversions % 2);
			a.shuffle();
		}
		set(a, 0, 1, 2, 8, 4, 5, 6, 7, 3);
		assertNull(((BitmapDrawable) a.cells[3].getDrawable()).getBitmap());
		a.cells[2].performClick(); // beside the gap in the row above
		a.cells[5].performClick(); // two cells away
		// Neither click moved anything, because neither cell shares a row or column edge with the
		// gap at cell 3.
		assertArrayEquals(new int[] {0, 1, 2, 8, 4, 5, 6, 7, 3}, a.order);
		a.cells[4].performClick();
		a.cells[7].performClick();
		// Cell 4 slides into the gap at 3, moving the gap to 4; cell 7 below it then slides up,
		// leaving the gap at 7.
		assertArrayEquals(new int[] {0, 1, 2, 4, 7, 5, 6, 8, 3}, a.order);
		// No toast appears before the puzzle is solved.
		assertNull(ShadowToast.getTextOfLatestToast());
		set(a, 0, 1, 2, 3, 4, 5, 6, 8, 7);
		// Cell 8 holds piece 7 next to the gap at cell 7, so sliding it restores 0 to 8 in order.
		a.cells[8].performClick();
		assertTrue(a.solved());
		assertEquals("Solved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jigsawSwapsTwoTappedPieces() {
		JigsawActivity a = start(JigsawActivity.class);
		assertFalse(a.solved());
		set(a, 2, 1, 0, 3, 4, 5, 6, 7, 8);
		// The jigsaw has no gap: the cell holding value 8 still shows a bitmap.
		assertNotNull(((BitmapDrawable) a.cells[8].getDrawable()).getBitmap());
		a.cells[0].performClick();
		// The first tap only selects a piece, so nothing is solved yet.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The second tap swaps pieces 2 and 0, which puts every piece in place.
		a.cells[2].performClick();
		assertTrue(a.solved());
		assertEquals("Solved!", ShadowToast.getTextOfLatestToast());
	}
}
