package infire.leg.model.slideshow;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.util.Hashtable;

/**
 * Plays the layout's sounds, loaded by file name from the layout's folder.
 */
public final class SoundManager {

	private String baseDir;

	/**
	 * Up to 4 sounds play at once, on the music stream.
	 */
	private SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

	private Hashtable<String, Integer> sounds = new Hashtable<String, Integer>();

	public SoundManager(Context context, String baseDir) {
		this.baseDir = baseDir;
	}

	/** Loads the sound file: its id, or null when it can't be loaded. */
	public final Integer load(String name) {
		File file = new File(baseDir, name);
		if (!file.isFile()) {
			return null;
		}
		int id = pool.load(file.getAbsolutePath(), 1);
		// SoundPool.load gives 0 when it fails.
		if (id == 0) {
			return null;
		}
		sounds.put(name, id);
		return id;
	}

	public final int getCount() {
		return sounds.size();
	}

	/** Plays a loaded sound, repeated loop more times, at the pitch (0.5 to 2). */
	public final void play(String name, int loop, float pitch) {
		Integer id = sounds.get(name);
		if (id != null) {
			// Full volume on both sides. A loop of 0 plays once and -1 repeats for ever; the rate
			// is held to SoundPool's 0.5 to 2.
			pool.play(id, 1.0f, 1.0f, 1, loop, Math.max(0.5f, Math.min(2.0f, pitch)));
		}
	}

	public final void release() {
		// A released pool can't play again. Clearing the ids makes play() do nothing afterwards.
		pool.release();
		sounds.clear();
	}

} // SoundManager
