package com.bradalor.android.model;

/**
 * A point of a user's map. The user map request is answered with these; nothing reads their
 * members yet.
 */
public class UserMapPoint {
}
