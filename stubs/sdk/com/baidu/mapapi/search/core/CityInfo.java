/* Stand-in for Baidu's search SDK (not available here): a city that has results for a keyword. */
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
