package com.wellato.binary.utility;

import java.util.Hashtable;

/**
 * One blob request taken from the script layer: where to send it, which blob and column it is
 * for, and whether the response carries the blob to be saved (a download).
 */
public class Job {

	private String reqState;
	private String url;
	private String blobid;
	private String imageColumnName;
	private int networkTimeout;
	private boolean isDownload;
	private Hashtable<String, String> headers;
	private Hashtable<String, String> payload;

	public String getReqState() {
		return reqState;
	}

	public void setReqState(String reqState) {
		this.reqState = reqState;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBlobid() {
		return blobid;
	}

	public void setBlobid(String blobid) {
		this.blobid = blobid;
	}

	public String getImageColumnName() {
		return imageColumnName;
	}

	public void setImageColumnName(String imageColumnName) {
		this.imageColumnName = imageColumnName;
	}

	public int getNetworkTimeout() {
		return networkTimeout;
	}

	public void setNetworkTimeout(int networkTimeout) {
		this.networkTimeout = networkTimeout;
	}

	public boolean getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public Hashtable<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Hashtable<String, String> headers) {
		this.headers = headers;
	}

	public Hashtable<String, String> getPayload() {
		return payload;
	}

	public void setPayload(Hashtable<String, String> payload) {
		this.payload = payload;
	}
}
