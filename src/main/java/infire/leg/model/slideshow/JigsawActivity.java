package infire.leg.model.slideshow;

/**
 * Swap puzzle of the photo: every piece shows; tapping two pieces swaps them.
 */
public class JigsawActivity extends PuzzleActivity {

	/** The first tapped cell of a pair, or -1. */
	private int selected = -1;

	public JigsawActivity() {
		// -1 stands for no blank cell, matching this puzzle where every piece shows.
		blank = -1;
	}

	/** The first tap marks a cell, the second swaps it with the marked one. */
	@Override
	boolean move(int cell) {
		if (selected < 0) {
			selected = cell;
			cells[cell].setAlpha(0.5f);
			return false;
		}
		swap(selected, cell);
		selected = -1;
		return true;
	}

	/** Deals the pieces in random order; any order can be swapped back. */
	@Override
	void shuffle() {
		for (int i = order.length - 1; i > 0; i--) {
			// Each position swaps with a random one at or below it, so every order of the pieces
			// has equal odds.
			swap(i, random.nextInt(i + 1));
		}
	}
}
