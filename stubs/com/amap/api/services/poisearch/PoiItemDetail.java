package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

/** Stand-in for AMap's PoiItemDetail (only named by the app's listener). */
public class PoiItemDetail extends PoiItem {
}
