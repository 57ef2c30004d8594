package infire.leg.model.slideshow;

/**
 * Loads, in list order, each engine element that is neither loaded nor failed, pausing 5 ms after
 * each load. The list is checked again for null and size on every step.
 */
final class ElementRefresher implements Runnable {

	private OslwEngine engine;

	ElementRefresher(OslwEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		for (int i = 0; engine.elements != null && i < engine.elements.size(); i++) {
			Effect component = engine.elements.get(i);

			if (!component.isLoaded() && !component.isFailed()) {
				component.load();

				try {
					Thread.sleep(5);
				}
				catch (Exception ignore) {
				}
			}
		}
	}

} // ElementRefresher
