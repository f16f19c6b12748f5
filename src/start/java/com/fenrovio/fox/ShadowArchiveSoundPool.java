package com.fenrovio.fox;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Host part: Robolectric's SoundPool loads only by path or resource. A sample loaded from a file
 * descriptor (an entry of the data archive) is kept under the name "fd@<offset>+<length>", and its
 * load completes on the main looper, as the platform reports it.
 */
@Implements(SoundPool.class)
public class ShadowArchiveSoundPool extends ShadowSoundPool {
	public static String name(long offset, long length) {
		return "fd@" + offset + "+" + length;
	}

	@Implementation
	protected int load(FileDescriptor fd, long offset, long length, int priority) {
		final String path = name(offset, length);
		int id = load(path, priority);
		new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, true));
		return id;
	}
}
