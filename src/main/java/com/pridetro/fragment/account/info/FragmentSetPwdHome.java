/*
 * Host fragment whose child fragment manager shows the password menu in setpwd_layout and stacks
 * the password screens on top of it. back() either pops that child stack or, when isRoot is set,
 * clears the activity's back listener and returns false. The static instance gives other code a
 * handle for that call.
 */
package com.pridetro.fragment.account.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.pridetro.BaseActivity;
import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;

public class FragmentSetPwdHome extends Fragment {

	/**
	 * Holds the most recently created host; onCreate overwrites it.
	 */
	private static FragmentSetPwdHome instance;
	public static FragmentSetPwdHome getInstance() {
		return instance;
	}
	
	private FragmentManager fragmentManager;
	private View view;

	/**
	 * isRoot starts false, so back() pops the child stack unless a caller sets it true.
	 */
	public boolean isRoot = false;
	
	public boolean back() {
		if(isRoot) {
			((BaseActivity)getActivity()).setOnBackPressedListener(null);
			return false;
		}
		else {
			fragmentManager.popBackStack();
			return true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		// The child manager keeps the password screens nested in this fragment's own layout.
		fragmentManager = getChildFragmentManager();

		System.out.println("dzb account fragmentmanager:"+fragmentManager);
		// After a restore the child manager brings back its own child, so it is added only once.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
	
			BaseSubFragment fragment;
			fragment = new FragmentAccountInfoSetPwd();
			transaction.add(R.id.setpwd_layout, fragment);
			transaction.commit();
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		System.out.println("dzb account onCreateView");
		// The view is inflated once. A reused view is detached from its old parent first, since a
		// view can have only one parent.
		if(view==null) {
			view = inflater.inflate(R.layout.fragment_setpwd, container, false);
		}
		else {
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent!=null) {
				parent.removeView(view);
			}
		}

		return view;
	}

}
