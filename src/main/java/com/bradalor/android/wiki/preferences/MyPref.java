package com.bradalor.android.wiki.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The toolbox's chosen destination: its id, its category's id and the whole DestinationChild as
 * JSON.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface MyPref {

	/**
	 * Both ids read 0 until a destination is chosen in the toolbox.
	 */
	@DefaultLong(0)
	long toolBoxDestinationCategoryID();

	@DefaultLong(0)
	long toolBoxDestinationID();

	String destinationToolObject();
}
