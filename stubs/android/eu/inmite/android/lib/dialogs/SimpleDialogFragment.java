// Stand-in for the inmite android-styled-dialogs SimpleDialogFragment (no registry serves the library):
// a support DialogFragment showing an AlertDialog whose buttons and cancel report to the target
// fragment when it implements the listener, else to the activity.
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE_BUTTON = "positive_button";
	private static final String ARG_NEGATIVE_BUTTON = "negative_button";
	private static final String ARG_REQUEST_CODE = "request_code";

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getCharSequence(ARG_TITLE));
		builder.setMessage(args.getCharSequence(ARG_MESSAGE));
		if (args.getCharSequence(ARG_POSITIVE_BUTTON) != null) {
			builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE_BUTTON), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
					if (listener != null) {
						listener.onPositiveButtonClicked(getRequestCode());
					}
				}
			});
		}
		if (args.getCharSequence(ARG_NEGATIVE_BUTTON) != null) {
			builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE_BUTTON), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
					if (listener != null) {
						listener.onNegativeButtonClicked(getRequestCode());
					}
				}
			});
		}
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		ISimpleDialogCancelListener listener = getListener(ISimpleDialogCancelListener.class);
		if (listener != null) {
			listener.onCancelled(getRequestCode());
		}
	}

	private int getRequestCode() {
		return getTargetFragment() != null ? getTargetRequestCode() : getArguments().getInt(ARG_REQUEST_CODE);
	}

	private <T> T getListener(Class<T> type) {
		Fragment target = getTargetFragment();
		if (type.isInstance(target)) {
			return type.cast(target);
		}
		if (type.isInstance(getActivity())) {
			return type.cast(getActivity());
		}
		return null;
	}

	public static class SimpleDialogBuilder {
		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private final Bundle mArgs = new Bundle();
		private Fragment mTargetFragment;
		private int mTargetRequestCode;
		private String mTag = "simple_dialog";

		SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(int titleResourceId) {
			mArgs.putCharSequence(ARG_TITLE, mContext.getString(titleResourceId));
			return this;
		}

		public SimpleDialogBuilder setMessage(int messageResourceId) {
			return setMessage(mContext.getString(messageResourceId));
		}

		public SimpleDialogBuilder setMessage(CharSequence message) {
			mArgs.putCharSequence(ARG_MESSAGE, message);
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
			mArgs.putCharSequence(ARG_POSITIVE_BUTTON, mContext.getString(textResourceId));
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
			mArgs.putCharSequence(ARG_NEGATIVE_BUTTON, mContext.getString(textResourceId));
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			mArgs.putInt(ARG_REQUEST_CODE, requestCode);
			return this;
		}

		public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
			mTargetFragment = fragment;
			mTargetRequestCode = requestCode;
			return this;
		}

		public SimpleDialogBuilder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public DialogFragment show() {
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(mArgs);
			if (mTargetFragment != null) {
				fragment.setTargetFragment(mTargetFragment, mTargetRequestCode);
			}
			fragment.show(mFragmentManager, mTag);
			return fragment;
		}
	}
}
