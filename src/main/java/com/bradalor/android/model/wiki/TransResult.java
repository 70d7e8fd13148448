package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a translation answer: the source text and its translation.
 */
public class TransResult {

	/**
	 * One src/dst pair; an answer holds one entry per translated text.
	 */
	@Expose
	@SerializedName("src")
	private String srcInfo;
	@Expose
	@SerializedName("dst")
	private String dstInfo;

	public String getSrcInfo() {
		return srcInfo;
	}

	public void setSrcInfo(String srcInfo) {
		this.srcInfo = srcInfo;
	}

	public String getDstInfo() {
		return dstInfo;
	}

	public void setDstInfo(String dstInfo) {
		this.dstInfo = dstInfo;
	}
}
