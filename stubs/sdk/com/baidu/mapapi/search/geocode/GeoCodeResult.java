/* Stand-in for Baidu's search SDK (not available here): a geocode result (the app asks for none). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
