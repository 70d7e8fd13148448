// Stand-in for Aviary SDK's MoaActionList (no registry serves the SDK): the app only declares a field of it.
package com.aviary.android.feather.headless.moa;

public class MoaActionList {
}
