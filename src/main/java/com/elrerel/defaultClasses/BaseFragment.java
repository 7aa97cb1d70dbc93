package com.elrerel.defaultClasses;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the fragments: it keeps the host activity and, when the host implements it, the
 * FragmentListener.
 */
public class BaseFragment extends Fragment {

	// the host activity, set on attach
	protected BaseActivity activity;
	// the host activity when it wants to know that the fragment is done
	protected FragmentListener fragmentListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Each field stays null when the host is not a BaseActivity or FragmentListener.
		zetActivity(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// in case onAttach(Context) was not called
		if (activity == null) {
			zetActivity(getActivity());
		}
	}

	@Override
	public void onDetach() {
		// Cleared so the fragment holds no activity after detach. Subclasses must check both
		// fields for null.
		activity = null;
		fragmentListener = null;
		super.onDetach();
	}

	private void zetActivity(Context context) {
		if (context instanceof BaseActivity) {
			activity = (BaseActivity) context;
		}
		if (context instanceof FragmentListener) {
			fragmentListener = (FragmentListener) context;
		}
	}
}
