/* Stand-in for Baidu's search SDK (not available here): a walking route (the app asks for none). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
