/*
 * Converts loosely typed values: toInt accepts only Integer and returns 0 for anything else,
 * including null and Long.
 */
package org.norrivia.ut.android.utils;

public class ObjectConverter {
	public static int toInt(Object o){
		return o instanceof Integer ? ((Integer)o).intValue() : 0;
	}
	public static String toText(Object o){
		// Null becomes ""; boxed numbers, booleans and characters become their plain text, e.g.
		// Long 5 gives "5" and Double 1.5 gives "1.5"; any other object uses its toString.
		return o != null 
			   ?  o instanceof String 
				  ? ((String)o).toString() 
				  : o instanceof Integer 
				    ? ((Integer)o).intValue() + ""
				    : o instanceof Long 
					  ? ((Long)o).longValue() + ""
					  : o instanceof Double 
						? ((Double)o).doubleValue() + ""
						: o instanceof Float 
						  ? ((Float)o).floatValue() + ""
					      :	o instanceof Short 
						    ? ((Short)o).shortValue() + ""
						    : o instanceof Byte 
						      ? ((Byte)o).byteValue() + ""
						      : o instanceof Boolean
						    	? ((Boolean)o).toString() 
						    	: o instanceof Character
						    	  ?  ((Character)o).toString()
						    	  :	o.toString()
			   : "";
	}
}
