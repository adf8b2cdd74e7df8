/*
 * Holds one file-listing entry built by CreateFiles.getAllFiles: the file name, its size and
 * modification time as formatted text, and the raw modification time in milliseconds.
 */
package com.garberia.radarbasic.util.entity;

public class HM {

	private String tFileName;
	private String tFileSize;
	private String tUpdateTime;
	/**
	 * Kept as a number beside the text time so FileComparator can sort entries by value rather
	 * than by formatted strings.
	 */
	private long lastModified;
	
	public long getLastModified() {
		return lastModified;
	}
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	public String gettFileSize() {
		return tFileSize;
	}
	public void settFileSize(String tFileSize) {
		this.tFileSize = tFileSize;
	}
	public String gettUpdateTime() {
		return tUpdateTime;
	}
	public void settUpdateTime(String tUpdateTime) {
		this.tUpdateTime = tUpdateTime;
	}
	public String gettFileName() {
		return tFileName;
	}
	public void settFileName(String tFileName) {
		this.tFileName = tFileName;
	}
	
	@Override
	public String toString() {
		return "[tFileName:"+tFileName+",tUpdateTime:"+tUpdateTime+",tFileSize:"+tFileSize+"]";
	}	
	
	
}
