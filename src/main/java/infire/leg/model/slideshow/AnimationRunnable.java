package infire.leg.model.slideshow;

/**
 * Moves the layout's elements on one step every 1000/fps ms while the engine animates.
 */
final class AnimationRunnable implements Runnable {

	private OslwEngine engine;

	AnimationRunnable(OslwEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		while (engine.animating) {
			try {
				for (int i = 0; engine.elements != null && i < engine.elements.size(); i++) {
					Effect effect = engine.elements.get(i);

					if (!effect.isHidden() && !effect.isLocked()) {
						effect.tick();
					}
				}

				Thread.sleep(1000 / OslwEngine.fps);
			}
			catch (Exception ignore) {
				// A layout replaced under the loop is picked up on the next pass.
			}
		}
	}

} // AnimationRunnable
