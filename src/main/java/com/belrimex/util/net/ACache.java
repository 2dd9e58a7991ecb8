package com.belrimex.util.net;

import android.content.Context;

import java.io.File;

/**
 * 缓存: a folder "ACache" in the app's cache folder
 */
public class ACache {
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}
}
