package com.bradalor.android.model;

/**
 * A note of a destination's intro. Nothing reads its members yet.
 */
public class DestinationIntroItem {
}
