/*
 * Container for the home tab. On first creation it adds FragmentHomeMain to R.id.home_layout
 * through its own child FragmentManager, and nested screens stack on that manager. The latest
 * instance is published through getInstance. back() returns false and removes the activity's back
 * listener while isRoot is set; otherwise it pops one child screen and returns true. The inflated
 * view is kept so the same layout is reused whenever the view is created again.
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
import com.pridetro.fragment.home.FragmentHomeMain;

public class FragmentHome extends Fragment 
{
	/**
	 * Null until the first onCreate; each new instance replaces the previous one.
	 */
	private static FragmentHome instance;
	private FragmentManager fragmentManager;
	private View view;
	//是否时根fragment
	public boolean isRoot = false;

	public FragmentHome()
	{
	}
	
	public static FragmentHome getInstance()
	{
		return instance;
	}
	
	public boolean back()
	{
		// isRoot starts false, so without some other code setting it, a call pops the child stack.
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
        Fragment fragment = new FragmentHomeMain();
        transaction.add(R.id.home_layout,fragment);
        transaction.commit();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	System.out.println("dzb account onCreateView");
    	// Reusing the view requires detaching it first, because a View can have only one parent.
    	if (view == null)
    	{
    		view = inflater.inflate(R.layout.fragment_home, container, false);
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
