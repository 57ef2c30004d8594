package infire.leg.model.slideshow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Colour picker: eight plain swatches in two rows, the current colour outlined. A tap on one
 * hands its colour to the callback and closes the dialog.
 */
final class ColorPickerDialog extends Dialog implements View.OnClickListener {

	private static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN,
			Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };

	private final FrameColorCallback callback;

	// The key names the preference picked for; the callback stores the colour itself.
	ColorPickerDialog(Context context, FrameColorCallback callback, String key, int color) {
		super(context);
		this.callback = callback;
		setTitle(R.string.pref_photo_frame_color);
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setPadding(size / 4, 0, size / 4, size / 4);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			if (i % 4 == 0) {
				row = new LinearLayout(context);
				rows.addView(row);
			}
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(COLORS[i]);
			if (COLORS[i] == color) {
				// Outlined in the inverse colour, which stands out against every swatch here.
				swatch.setStroke(size / 8, COLORS[i] ^ 0x00FFFFFF);
			}
			View view = new View(context);
			view.setBackgroundDrawable(swatch);
			view.setTag(COLORS[i]);
			view.setOnClickListener(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 8, size / 8, size / 8, size / 8);
			row.addView(view, lp);
		}
		setContentView(rows);
	}

	@Override
	public final void onClick(View view) {
		callback.onColorChanged((Integer) view.getTag());
		dismiss();
	}
}
