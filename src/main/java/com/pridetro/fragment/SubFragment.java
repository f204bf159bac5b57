/*
 * Fragment that hides its own view and then notifies the registered OnBackListener, if one is set.
 */
package com.pridetro.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class SubFragment extends Fragment {
	private OnBackListener backListener;
	
	public void initTitle(){
	}
	
	private void back(){
	}
	
	public void hide() {
		// Needs the view to exist, because getView() is null before onCreateView.
		getView().setVisibility(View.GONE);
		if(backListener != null){
			backListener.onBack();
		}
	}
	
	public void setOnBackListener(OnBackListener listener){
		backListener = listener;
	}
	
	public interface OnBackListener{
		public void onBack();
	}
}
