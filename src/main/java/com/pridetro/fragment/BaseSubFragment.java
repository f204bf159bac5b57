/*
 * Base for screens pushed inside a tab's child fragment stack. On creation it takes the child
 * FragmentManager of the fragment that CommonUtil.getRootFragment returns. When the host is a
 * BaseActivity, it also keeps that activity, hides its progress bar and sends the activity's back
 * press to back(). onResume calls initTitle, which subclasses override to set the title bar each
 * time the screen is shown. back() works on the manager set in onCreate, so it needs onCreate to
 * have run first.
 */
package com.pridetro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.example.pridetro.ActivityAccountInfoSetPwd;
import com.example.pridetro.BaseActivity;
import com.pridetro.util.CommonUtil;

public class BaseSubFragment extends Fragment
{
	protected FragmentManager mFragmentManager;
	/**
	 * Stays null when the host is not a BaseActivity, so code that uses it must allow for that.
	 */
	protected BaseActivity mActivity;
    
    /**
     * 创建实例
     */
    public BaseSubFragment()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	System.out.println("dzb fragment BaseSubFragment onCreate()");
        super.onCreate(savedInstanceState);
        
        Fragment fragment = CommonUtil.getRootFragment(this);
        mFragmentManager = fragment.getChildFragmentManager();
        if (getActivity() instanceof BaseActivity)
        {
        	mActivity = (BaseActivity)getActivity();
        	mActivity.hideProgressBar();
        	mActivity.setOnBackPressedListener(new BaseActivity.OnBackPressedListener()
			{
				@Override
				public void onBackPressed()
				{
					back();
				}
			});
        	mActivity.setOnBackPressedListener(new BaseActivity.OnBackPressedListener()
			{
				@Override
				public void onBackPressed()
				{
					back();
				}
			});
        }
    }

    @Override
    public void onResume(){
    	System.out.println("dzb fragment BaseSubFragment onResume()");
    	super.onResume();
    	
    	// Runs on every resume, not only the first, so a screen that comes back after a pop sets
    	// its title again.
    	initTitle();
    }
    
    public void initTitle(){
    }
    
    /**
     * 返回
     */
    public void back()
    {
    	// With nothing to pop, only an ActivityAccountInfoSetPwd host is finished; with any other
    	// host the press does nothing.
    	if (mFragmentManager.getBackStackEntryCount() == 0)
    	{
    		if (mActivity instanceof ActivityAccountInfoSetPwd)
    			mActivity.finish();
    	}
    	else
    	{
    		mFragmentManager.popBackStack();
    	}
    }
    
    /************************************** 工具 **********************************************/
    
    public void removeFromParent(View view)
    {
        // Detaching lets a cached view be returned again from onCreateView, since a View that
        // already has a parent cannot be added to another.
        if (view != null)
        {
        	ViewGroup vp = (ViewGroup) view.getParent();
        	if (vp != null)
        	{
        		vp.removeView(view);
        	}
        }
    }
}
