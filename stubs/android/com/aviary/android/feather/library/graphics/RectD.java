// Stand-in for Aviary SDK's RectD (no registry serves the SDK): a rectangle with double edges.
package com.aviary.android.feather.library.graphics;

public class RectD {
	public double left;
	public double top;
	public double right;
	public double bottom;

	public RectD() {
	}

	public RectD(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public RectD(RectD r) {
		this(r.left, r.top, r.right, r.bottom);
	}

	public final double width() {
		return right - left;
	}

	public final double height() {
		return bottom - top;
	}
}
