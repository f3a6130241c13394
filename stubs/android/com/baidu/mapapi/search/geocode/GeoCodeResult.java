// Stand-in for the Baidu map SDK's GeoCodeResult (address to point). The app only names it in
// its listener; the GeoCoder stand-in does reverse geocoding alone, so none is ever delivered.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
