package infire.leg.model.slideshow;

/**
 * Hands a shake of the device to each shown element, as a cancelled touch.
 */
final class TouchRunnable implements Runnable {

	private OslwEngine engine;

	TouchRunnable(OslwEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		// The list is checked on each pass, so a layout dropped midway ends the loop.
		for (int i = 0; engine.elements != null && i < engine.elements.size(); i++) {
			Effect effect = engine.elements.get(i);

			if (!effect.isHidden() && !effect.isLocked()) {
				effect.onTouchCancel();
			}
		}
	}

} // TouchRunnable
