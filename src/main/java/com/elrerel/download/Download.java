/*
 * Mutable record of one download: the source URL, the file name it is stored under, the expected
 * size, the running byte count and the outcome flag. The URL also serves as the identifier that
 * equals and DownloadHandler use to detect duplicates.
 */
package com.elrerel.download;

import com.elrerel.defaultClasses.BaseModel;

public class Download {
	private String fileName;
	private String verstuurdVanuit;
	/**
	 * Opaque object attached by callers. DownloadHandler clears it after listeners are told of
	 * completion, or when the download is turned away as a duplicate.
	 */
	private Object instance;
	private String url;
	private boolean gelukt;
	private Object identifier;
	private long fileSize;
	private long amountDownloadedSoFar;
	
	public Download(String aFileName, String aVerstuurdVanuit, String aUrl) {
		this.fileName = aFileName;
		this.verstuurdVanuit = aVerstuurdVanuit;
		this.url = aUrl;
		this.identifier = aUrl;
	}
	
	/**
	 * Nulls every reference field, so getIdentifier returns null afterwards.
	 */
	public void deconstruct() {
		this.fileName = null;
		this.verstuurdVanuit = null;
		this.instance = null;
		this.url = null;
		this.identifier = null;
	}
	
	public String getFileName() {
		return fileName;
	}
	/**
	 * Joins the directory from BaseModel.getAbsolutePath() to the file name with "/".
	 */
	public String getFileNameAndDirectory() {
		return BaseModel.getAbsolutePath() + "/" + getFileName();
	}
	public String getVerstuurdVanuit() {
		return verstuurdVanuit;
	}
	public String getUrl() {
		return url;
	}
	public boolean isGelukt() {
		return gelukt;
	}
	public void setGelukt(boolean aGelukt) {
		this.gelukt = aGelukt;
	}
	public Object getInstance() {
		return instance;
	}
	public void setInstance(Object aInstance) {
		this.instance = aInstance;
	}
	public Object getIdentifier() {
		return identifier;
	}
	/**
	 * Two downloads are equal when their identifiers (the constructor URLs) are equal. Any other
	 * object falls back to identity comparison.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Download) {
			return ((Download) obj).getIdentifier().equals(this.identifier);
		} else {
			return super.equals(obj);
		}
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * Adds one chunk to the running total: reads of 8192 and then 1000 bytes leave 9192.
	 */
	public void addAmountDownloadedSoFar(long aAmountDownloadedSoFar) {
		this.amountDownloadedSoFar += aAmountDownloadedSoFar;
	}
	public long getAmountDownloadedSoFar() {
		return amountDownloadedSoFar;
	}
	
	public void setAmountDownloadedSoFar(long amountDownloadedSoFar) {
		this.amountDownloadedSoFar = amountDownloadedSoFar;
	}

}
