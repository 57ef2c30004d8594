package infire.leg.model.slideshow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Sliding puzzle of the photo Main passes ("pngFile", an asset path when "ass" is true, else a
 * file path): the photo cut into a SIZE x SIZE grid with the last piece left out as the empty
 * cell. Tapping a piece next to the empty cell slides it there; a Toast tells when it is solved.
 */
public class PuzzleActivity extends Activity {

	static final int SIZE = 3;

	/** order[cell] is the piece shown in that cell; the board is solved when order[i] == i. */
	final int[] order = new int[SIZE * SIZE];
	/** The piece left out as the empty cell, or -1 when every piece shows. */
	int blank = SIZE * SIZE - 1;
	ImageView[] cells = new ImageView[SIZE * SIZE];
	final Random random = new Random();
	private Bitmap[] pieces = new Bitmap[SIZE * SIZE];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String file = getIntent().getStringExtra("pngFile");
		Bitmap photo;
		// The extra defaults to true, so without it the path is read as an asset.
		if (getIntent().getBooleanExtra("ass", true)) {
			try {
				InputStream is = getAssets().open(file);
				photo = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				finish();
				return;
			}
		} else {
			photo = BitmapFactory.decodeFile(file);
		}
		if (photo == null) {
			finish();
			return;
		}
		// Integer division drops the remainder. A 100-wide photo gives 33-wide pieces, and its
		// last column is left out.
		int w = photo.getWidth() / SIZE;
		int h = photo.getHeight() / SIZE;
		LinearLayout board = new LinearLayout(this);
		board.setOrientation(LinearLayout.VERTICAL);
		for (int y = 0; y < SIZE; y++) {
			LinearLayout row = new LinearLayout(this);
			// Weight 1 gives every row, and every cell in a row, an equal share; FIT_XY stretches
			// each piece to its cell.
			board.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			for (int x = 0; x < SIZE; x++) {
				final int i = y * SIZE + x;
				pieces[i] = Bitmap.createBitmap(photo, x * w, y * h, w, h);
				order[i] = i;
				cells[i] = new ImageView(this);
				cells[i].setScaleType(ImageView.ScaleType.FIT_XY);
				cells[i].setPadding(1, 1, 1, 1);
				cells[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						tap(i);
					}
				});
				row.addView(cells[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
		}
		setContentView(board);
		// Shuffling can land back on the solved board, so it is shuffled again until it is not.
		do {
			shuffle();
		} while (solved());
		show();
	}

	/** Moves by the rule for a tap on the cell, then redraws and tells when the photo is whole. */
	final void tap(int cell) {
		if (move(cell)) {
			show();
			if (solved()) {
				Toast.makeText(this, "Solved!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** Slides the piece in the cell into the empty cell when they touch; returns whether it moved. */
	boolean move(int cell) {
		// Finds the cell holding the blank piece.
		int empty = 0;
		while (order[empty] != blank) {
			empty++;
		}
		// Cells touch if they are SIZE apart, or 1 apart in the same row. Cells 2 and 3 differ by
		// 1, but 2 ends row 0, so they don't touch. The empty cell itself gives 0 and doesn't
		// move.
		int d = Math.abs(cell - empty);
		if (d == SIZE || (d == 1 && cell / SIZE == empty / SIZE)) {
			swap(cell, empty);
			return true;
		}
		return false;
	}

	/** Mixes the board by random legal moves, so it can always be solved. */
	void shuffle() {
		// Most random taps miss the empty cell and do nothing. Only legal moves are made, so the
		// board stays solvable.
		for (int k = 0; k < 200; k++) {
			move(random.nextInt(order.length));
		}
	}

	final void swap(int a, int b) {
		int t = order[a];
		order[a] = order[b];
		order[b] = t;
	}

	final boolean solved() {
		for (int i = 0; i < order.length; i++) {
			if (order[i] != i) {
				return false;
			}
		}
		return true;
	}

	/** Puts each cell's piece in its view, the empty cell blank. */
	final void show() {
		for (int i = 0; i < order.length; i++) {
			cells[i].setImageBitmap(order[i] == blank ? null : pieces[order[i]]);
			cells[i].setAlpha(1f);
		}
	}
}
