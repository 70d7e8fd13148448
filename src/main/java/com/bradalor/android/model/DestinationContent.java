package com.bradalor.android.model;

import java.io.Serializable;

/**
 * An entry of a destination's destination_contents. Destination carries the list across its parcel;
 * nothing reads an entry's members yet.
 */
public class DestinationContent implements Serializable {
}
