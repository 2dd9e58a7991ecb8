package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for AMap's 2D MapView (the map renderer): a plain View with a plain background that
 * holds the AMap (camera, markers, location layer). No tiles are drawn.
 */
public class MapView extends View {
	private AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(242, 239, 233));
	}

	public void onCreate(Bundle savedInstanceState) {
		getMap();
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	// nothing is rendered, so there is nothing to resume, pause or save
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Like the SDK, destroying the map turns its location layer off (deactivates the source). */
	public void onDestroy() {
		getMap().setMyLocationEnabled(false);
	}
}
