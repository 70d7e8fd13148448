package com.bradalor.android.exif;

/*
 * <code>IfdId</code> is used to identify an IFD. 
 */
public interface IfdId {
    
    // These are the supported IFD types.
    static final int TYPE_IFD_0 = 0;
    static final int TYPE_IFD_1 = 1;
    static final int TYPE_IFD_EXIF = 2;
    static final int TYPE_IFD_INTEROPERABILITY = 3;
    static final int TYPE_IFD_GPS = 4;
    /**
     * This is one past the highest id, so ids 0 to 4 fit an array of this length.
     */
    static final int TYPE_IFD_COUNT = 5;
}
