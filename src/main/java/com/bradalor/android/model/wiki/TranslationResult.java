package com.bradalor.android.model.wiki;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A translation answer: the languages and the translated entries, null when the key is missing.
 */
public class TranslationResult {

	/**
	 * Language codes of the answer, as the service returns them.
	 */
	@Expose
	@SerializedName("from")
	private String from;
	@Expose
	@SerializedName("to")
	private String to;
	/**
	 * Null when the answer lacks trans_result, so check it before iterating.
	 */
	@Expose
	@SerializedName("trans_result")
	private List<TransResult> transResults;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public List<TransResult> getTransResults() {
		return transResults;
	}

	public void setTransResults(List<TransResult> transResults) {
		this.transResults = transResults;
	}
}
