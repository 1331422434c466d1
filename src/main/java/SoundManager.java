/*
 * Creates one MMAPI player per sound name when constructed, from the resource named by the sound's
 * name plus the type's extension, and plays the sounds by index. Only one sound plays at a time:
 * current records it, play stops it first, and setPriority decides which ids may cut in. The
 * static enabled flag silences every instance.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;

/**
 * Plays the game's sounds through MMAPI players, one at a time. A sound whose player cannot be
 * made is left out and stays silent.
 */
public final class SoundManager {

	public static boolean enabled;

	// by SMTYPE: 0 MIDI, 1 WAV, 2 AMR
	private static final String[] extensions = { ".mid", ".wav", ".amr" };

	private static final String[] contentTypes = { "audio/midi", "audio/x-wav", "audio/amr" };

	private javax.microedition.media.Player[] sounds;

	private int current = -1;

	private String priority = "";

	public SoundManager(String[] names, int type) {
		// An unknown type falls back to MIDI.
		if (type < 0 || type >= extensions.length)
			type = 0;
		sounds = new javax.microedition.media.Player[names.length];
		for (int i = 0; i < names.length; i++)
			try {
				InputStream in = getClass().getResourceAsStream(
						new StringBuffer().append(names[i]).append(extensions[type]).toString());
				sounds[i] = Manager.createPlayer(in, contentTypes[type]);
				sounds[i].realize();
			} catch (Throwable throwable) {
				sounds[i] = null;
			}
	}

	/**
	 * ids is a '|' list of the sounds that cut into one already playing; any other sound is
	 * skipped while one plays.
	 */
	public void setPriority(String ids) {
		// The bars around the list, and the ones play puts around an id, make indexOf match whole
		// ids only: with ids "1|3" the list is "|1|3|", which contains "|3|" but not "|13|".
		priority = new StringBuffer().append("|").append(ids).append("|").toString();
	}

	/**
	 * loops is the play count, and -1 repeats without end.
	 */
	public void play(int id, int loops) {
		if (!enabled || sounds[id] == null)
			return;
		// A sound is skipped only while the current one is still STARTED; once that sound has
		// ended, any sound may start.
		if (current > -1 && sounds[current].getState() == javax.microedition.media.Player.STARTED
				&& priority.indexOf(new StringBuffer().append("|").append(id).append("|").toString()) < 0)
			return;
		stop();
		try {
			sounds[id].setLoopCount(loops);
			sounds[id].start();
			current = id;
		} catch (Exception exception) {
		}
	}

	public void stop() {
		if (current > -1)
			try {
				sounds[current].stop();
			} catch (Exception exception) {
			}
		current = -1;
	}
}
