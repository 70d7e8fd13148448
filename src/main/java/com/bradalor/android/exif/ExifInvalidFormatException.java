/*
 * Checked exception that carries a message and no cause.
 */
package com.bradalor.android.exif;

public class ExifInvalidFormatException extends Exception {

    public ExifInvalidFormatException(String meg) {
        super(meg);
    }
}
