/*
 * Shared activity shell. onCreate inflates a top navigation bar (left slot, title, right slot) and
 * a content container, then calls the onCreateView hook, where subclasses place their screen
 * through setContent. The setters switch the left slot between icon, text and custom view, and the
 * right slot between icon and text. onStop and onStart together drive an app lock: leaving the
 * foreground sets the shared locked flag and records the time. Coming back more than 30 seconds
 * later with a pattern password stored opens the unlock screen. Back presses go to an installed
 * listener instead of the default.
 */
package com.example.pridetro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridetro.util.PackageUtil;
import com.pridetro.widget.lock.LocusPassWordView;

public class BaseActivity extends FragmentActivity {
	private LinearLayout navigationLayout,rightLayout,contentLayout;
	private ImageView leftIcon,rightIcon;
	private TextView titleName,leftName,rightName;
	private FrameLayout leftLayout;
	private ProgressBar progressBar;
	/**
	 * Set at construction and updated only in onStop, so each activity instance measures from its
	 * own last trip to the background.
	 */
	private long tobackTime = System.currentTimeMillis();
	/**
	 * Public and null unless a subclass assigns it; setBottomBarHiden does nothing while it is
	 * null.
	 */
	public FragmentTabHost tabHost;
	
    public interface OnBackPressedListener {
        public void onBackPressed();
     }
    public void sendappmsg(){
    	
    }
	
	public void sendRecommendmsgTimeLine(){
		
	}
	
	public void sendRecommendmsgSession(){
		
	}
    
    /**
     * When set, it fully replaces the default back behaviour, and the superclass handling no
     * longer runs.
     */
    protected OnBackPressedListener mBackPressedListener;
    
    /**
     * Empty hook run at the end of onCreate, after every bar view has been looked up.
     */
    protected void onCreateView(){
    	
    };
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		
		navigationLayout = (LinearLayout) findViewById(R.id.navigation);
		leftLayout = (FrameLayout) findViewById(R.id.layout_left);
		rightLayout = (LinearLayout) findViewById(R.id.layout_right);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		
		titleName = (TextView) findViewById(R.id.title_name);
		leftName = (TextView) findViewById(R.id.left_name);
		rightName = (TextView) findViewById(R.id.right_name);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		rightIcon = (ImageView) findViewById(R.id.right_icon);
		// The right slot starts empty; setRightIcon or setRightTitle shows one of its two views.
		rightIcon.setVisibility(View.GONE);
		rightName.setVisibility(View.GONE);
		
		progressBar=(ProgressBar) findViewById(R.id.title_progressbar);
		onCreateView();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The lock is armed only when PackageUtil.isRunningForeground reports false, not on every
		// onStop.
		if(!PackageUtil.isRunningForeground(this)){
			System.out.println("dzb background");
			MyApplication.locked = true;
			tobackTime = System.currentTimeMillis();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Example: stopped at 10 000 ms and started at 40 001 ms gives 30 001 > 30 000, so the
		// unlock screen opens; a gap of exactly 30 000 ms does not.
		if(MyApplication.locked&&!LocusPassWordView.isPasswordEmpty(this)
				&&(System.currentTimeMillis() - tobackTime)>30*1000){
			Intent intent = new Intent(BaseActivity.this,LocusPwdUnlockActivity.class);
			startActivity(intent);
		}
	}
	
	public void setNavigationHiden(boolean ishiden){
		if(navigationLayout!=null){
			if(ishiden){
				navigationLayout.setVisibility(View.GONE);
			}else{
				navigationLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setBottomBarHiden(boolean ishiden){
		if(tabHost!=null){
			if(ishiden){
				tabHost.setVisibility(View.GONE);
			}else{
				tabHost.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setContent(View view){
		// Clears the previous content first, so a second call replaces it rather than stacking.
		contentLayout.removeAllViews();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		contentLayout.addView(view,lp);
	}
	
	public void setContent(int layoutResID){
		View rootView = View.inflate(this, layoutResID, null);
		setContent(rootView);
	}
	
	public void setTitle(String name){
		titleName.setText(name);
	}
	
	@Override
	public void setTitle(int id){
		setTitle(getResources().getString(id));
	}
	
	public void showProgressBar(){
		if(progressBar!=null)
			progressBar.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar(){
		if(progressBar!=null)
			progressBar.setVisibility(View.GONE);
	}
	
	public void setLeftTitle(String name){
		leftLayout.setVisibility(View.VISIBLE);
		leftIcon.setVisibility(View.GONE);
		leftName.setVisibility(View.VISIBLE);
		leftName.setText(name);
	}
	
	public void setLeftTitle(int id){
		setLeftTitle(getResources().getString(id));
	}
	
	public void setLeftIcon(int resId){
		leftLayout.setVisibility(View.VISIBLE);
		leftName.setVisibility(View.GONE);
		leftIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(resId);
	}
	
	public void setLeftIsBack(){
		setLeftIcon(R.drawable.icon_back);
	}
	
	public void setRightIcon(int resId){
		rightName.setVisibility(View.GONE);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setImageResource(resId);
	}
	
	public void setRightTitle(String name){
		rightIcon.setVisibility(View.GONE);
		rightName.setVisibility(View.VISIBLE);
		rightName.setText(name);
	}
	
	public void setRightTitle(int id){
		setRightTitle(getResources().getString(id));
	}
	
	public void setLeftView(View view){
		leftLayout.setVisibility(View.VISIBLE);
		leftIcon.setVisibility(View.GONE);
		leftName.setVisibility(View.GONE);
		// Appends to the left container without removing earlier custom views, so repeated calls
		// accumulate them; setRightView does the same on the right.
		leftLayout.addView(view);
	}
	
	public void setRightView(View view){
		rightIcon.setVisibility(View.GONE);
		rightName.setVisibility(View.GONE);
		rightLayout.addView(view);
	}
	
	public void setLeftVisibility(int visible){
		leftLayout.setVisibility(visible);
	}
	
	public void setRightVisibility(int visible){
		// VISIBLE is a no-op here. Any other value hides the icon and text with GONE, and the
		// right container keeps its own visibility and click listener.
		if(visible==View.VISIBLE)
			return;
		rightIcon.setVisibility(View.GONE);
		rightName.setVisibility(View.GONE);
	}
	
	public void setOnLeftClickListener(View.OnClickListener clickListener){
		leftLayout.setOnClickListener(clickListener);
	}
	
	public void setOnRightClickListener(View.OnClickListener clickListener){
		rightLayout.setOnClickListener(clickListener);
	}
	
	 public void setOnBackPressedListener(OnBackPressedListener listener) {
	        mBackPressedListener=listener;
	 }	  

	@Override
	public void onBackPressed() {
		if (mBackPressedListener != null) {
			mBackPressedListener.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
