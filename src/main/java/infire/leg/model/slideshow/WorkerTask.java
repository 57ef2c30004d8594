/*
 * Runnable whose run makes one LiveEngine.drawFrame call for the engine given at construction.
 */
package infire.leg.model.slideshow;

final class WorkerTask implements Runnable {

	private LiveEngine engine;

	WorkerTask(LiveEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		LiveEngine.drawFrame(engine);
	}

} // WorkerTask
