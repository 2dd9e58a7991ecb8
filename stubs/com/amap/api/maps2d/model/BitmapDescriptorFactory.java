/*
 * Wraps the given Bitmap object as it is.
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/** Stand-in for AMap's BitmapDescriptorFactory. */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
