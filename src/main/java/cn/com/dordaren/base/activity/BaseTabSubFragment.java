/*
 * Base for fragments pushed inside a tab stack: each navigation call is forwarded to the host
 * activity, which must implement OnController and holds the actual stacks.
 */
package cn.com.dordaren.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 被嵌入基础Fragment
 * 
 */
public abstract class BaseTabSubFragment extends BaseFragment {

	private OnController mController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host is resolved once on attach; a host that is not an OnController fails here
			// with a ClassCastException naming it.
			mController = (OnController) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implements OnController");
		}
	}

	@Override
	public void startFragment(BaseFragment to) {
		// A request code of -1 means the revealed fragment gets no onFragmentResult when this one
		// finishes.
		startFragmentForResult(to, -1);
	}

	@Override
	public void startFragmentForResult(BaseFragment to, int requestCode) {
		mController.startFragmentForResult(to, requestCode);
	}

	@Override
	public void finishFragment() {
		finishFragment(-1);
	}

	@Override
	public void finishFragment(int resultCode) {
		// The default finish passes no data and keeps the double-click guard on.
		mController.finishFragment(resultCode, null, true);
	}

	@Override
	public void finishFragment(int resultCode, boolean delay) {
		mController.finishFragment(resultCode, null, delay);
	}

	@Override
	public void finishFragment(int resultCode, Intent data) {
		mController.finishFragment(resultCode, data, true);
	}

	@Override
	public boolean finish(BaseFragment fragment) {
		// Uses the fragment's own class as both bounds of the range.
		return finish(fragment.getClass(), fragment.getClass());
	}

	@Override
	public boolean finish(Class<?> from, Class<?> to) {
		return mComtroller.finish(from, to, true);
	}

	@Override
	public boolean finish(Class<?> from, Class<?> to, boolean animation) {
		return mComtroller.finish(from, to, animation);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public abstract String getNavTitle();

}
