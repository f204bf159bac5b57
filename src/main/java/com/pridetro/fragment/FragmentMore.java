/*
 * Container for the "more" tab. On first creation it adds FragmentMoreHome to R.id.more_layout
 * through its own child FragmentManager. getInstance returns the latest created instance. Unlike
 * the account and home containers, isRoot starts true, so back() returns false and clears the
 * activity's back listener until other code sets isRoot to false. The inflated view is cached and
 * handed back, detached from its old parent, each time the view is created again.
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
import com.pridetro.fragment.more.FragmentMoreHome;

public class FragmentMore extends Fragment 
{
	private static FragmentMore instance;
	private FragmentManager fragmentManager;
	private View view;
	//是否时根fragment
	public boolean isRoot = true;

	public FragmentMore()
	{
	}
	
	public static FragmentMore getInstance()
	{
		return instance;
	}
	
	public boolean back()
	{
		// The caller reads false as "not handled here" and true as "one child screen popped".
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
        Fragment fragment = new FragmentMoreHome();
        transaction.add(R.id.more_layout,fragment);
        transaction.commit();
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
    {
    	// On a second view creation the cached view still belongs to the old container, so it is
    	// removed from it before being returned.
    	if (view == null)
    	{
    		view = inflater.inflate(R.layout.fragment_more, container, false);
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
