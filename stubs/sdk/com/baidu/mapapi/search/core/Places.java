/* Part of the stand-in for Baidu's search SDK (not available here): the places the searches know,
 * read from places.txt beside this file (one a line: name|city|address|latitude|longitude, bd09ll). */
package com.baidu.mapapi.search.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Places {
	private static List<PoiInfo> sAll;

	public static synchronized List<PoiInfo> all() {
		if (sAll == null) {
			List<PoiInfo> all = new ArrayList<PoiInfo>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					Places.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					String[] f = line.split("\\|");
					if (f.length == 5) {
						PoiInfo p = new PoiInfo();
						p.name = f[0];
						p.city = f[1];
						p.address = f[2];
						p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
						all.add(p);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			sAll = Collections.unmodifiableList(all);
		}
		return sAll;
	}
}
