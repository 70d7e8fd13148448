// Stand-in for the inmite android-styled-dialogs ISimpleDialogCancelListener (no registry serves the library).
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogCancelListener {
	void onCancelled(int requestCode);
}
