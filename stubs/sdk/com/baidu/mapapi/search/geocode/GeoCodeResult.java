// Stand-in for the Baidu map SDK's GeoCodeResult: the address-to-point reply. The app never asks
// for one, so it carries nothing beyond SearchResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
