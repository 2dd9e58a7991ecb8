package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/** Stand-in for AMap's BitmapDescriptor: the image of a marker or of the location dot. */
public final class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
