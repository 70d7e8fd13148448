// Stand-in for Aviary SDK's MoaPointParameter (no registry serves the SDK): holds one point.
package com.aviary.android.feather.headless.moa;

public class MoaPointParameter {
	private double mX;
	private double mY;

	public void setValue(double x, double y) {
		mX = x;
		mY = y;
	}
}
