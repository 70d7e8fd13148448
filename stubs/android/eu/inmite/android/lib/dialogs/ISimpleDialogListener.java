// Stand-in for the inmite android-styled-dialogs ISimpleDialogListener (no registry serves the library).
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);
}
