package com.bradalor.android.model.wiki;

/**
 * A translated text kept in the translation history. update_time is its key there, so a new
 * entry takes the time it was made.
 */
public class TranslationModel {

	private String srcData;
	private String dstData;
	private long update_time;

	/**
	 * This leaves update_time at zero; set it before storing, since it is the history key.
	 */
	public TranslationModel() {
	}

	public TranslationModel(String srcData, String dstData) {
		this.srcData = srcData;
		this.dstData = dstData;
		// Clock time in milliseconds, which becomes the entry's key in the history.
		this.update_time = System.currentTimeMillis();
	}

	public String getSrcData() {
		return srcData;
	}

	public void setSrcData(String srcData) {
		this.srcData = srcData;
	}

	public String getDstData() {
		return dstData;
	}

	public void setDstData(String dstData) {
		this.dstData = dstData;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
}
