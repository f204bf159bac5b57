/*
 * Container for the account tab. On first creation it adds FragmentAccountHome to
 * R.id.account_layout through its own child FragmentManager, and deeper screens stack on that
 * manager. The newest instance is kept in a static field so child screens can reach it;
 * FragmentAccountBankcard uses it to clear isRoot. back() reports whether it handled the press: it
 * returns false at the root and true after popping one child screen.
 */
package com.pridetro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.pridetro.BaseActivity;
import com.example.pridetro.R;
import com.pridetro.fragment.account.FragmentAccountHome;

public class FragmentAccount extends Fragment 
{
	/**
	 * Holds the most recently created instance and stays null until the first onCreate.
	 */
	private static FragmentAccount instance;
	private FragmentManager fragmentManager;
	private View view;
	//是否时根fragment
	public boolean isRoot = false;
	private BaseActivity.OnBackPressedListener backPressedListener;

	public FragmentAccount()
	{
	}
	
	public static FragmentAccount getInstance()
	{
		return instance;
	}
	
	/**
	 * At the root it drops the activity's back listener and returns false; otherwise it pops one
	 * entry and returns true.
	 */
	public boolean back()
	{
		if (isRoot)
		{
			((BaseActivity)getActivity()).setOnBackPressedListener(null);
			return false;
		}
		else
		{
			fragmentManager.popBackStack();
			return true;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        instance = this;
        
        fragmentManager = getChildFragmentManager();
        System.out.println("dzb account fragmentmanager:" + fragmentManager);
        // After a restore the child manager brings back its own child, so it is added only once.
        if (savedInstanceState != null)
        {
            return;
        }
        // 开启事务，通过FragmentManager创建FragmentTransation
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new FragmentAccountHome();
        transaction.add(R.id.account_layout,fragment);
        transaction.commit();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
    {
    	System.out.println("dzb account onCreateView");
    	// The view is inflated once; on later calls the same view is detached from its old parent
    	// and returned, so its state carries over.
    	if(view == null)
    	{
    		view = inflater.inflate(R.layout.fragment_account, container, false);
    	}
    	else
    	{
    		ViewGroup vg = (ViewGroup) view.getParent();
    		if (vg != null)
    		{
    			vg.removeView(view);
    		}
    	}
		return view;
	}
}
