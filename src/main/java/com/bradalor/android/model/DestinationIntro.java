/*
 * Wraps the notes list that Gson decodes from the JSON notes key. It is plain data with no
 * parcelling or logic.
 */
package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DestinationIntro {
	
	@Expose
	@SerializedName("notes")
	private ArrayList<DestinationIntroItem> notes;

	public ArrayList<DestinationIntroItem> getNotes() {
		return notes;
	}

	public void setNotes(ArrayList<DestinationIntroItem> notes) {
		this.notes = notes;
	}
	
	
	

}
