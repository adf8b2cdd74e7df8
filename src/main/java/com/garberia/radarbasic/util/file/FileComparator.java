/*
 * Orders HM entries newest first by comparing lastModified in reverse; Long.compare cannot
 * overflow.
 */
package com.garberia.radarbasic.util.file;

import com.garberia.radarbasic.util.entity.HM;

import java.util.Comparator;

public class FileComparator implements Comparator<HM>{

	@Override
	public int compare(HM lhs, HM rhs) {
		
		return Long.compare(rhs.getLastModified(), lhs.getLastModified());
	}

}
