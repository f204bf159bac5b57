/*
 * Hosts the set-password flow as a single FragmentSetPwdHome in the setpwd_layout container,
 * passing it this activity's intent extras as arguments.
 */
package com.example.pridetro;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pridetro.fragment.account.info.FragmentSetPwdHome;

public class ActivityAccountInfoSetPwd extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContent(R.layout.fragment_setpwd);
		
		// Skipped when restoring saved state, because the fragment manager re-adds the earlier
		// fragment itself and a second add would stack a duplicate.
		if (findViewById(R.id.setpwd_layout) != null&&savedInstanceState==null) {
			FragmentSetPwdHome firstFragment = new FragmentSetPwdHome();
			firstFragment.setArguments(getIntent().getExtras());
			
			FragmentManager fm=getSupportFragmentManager();
			FragmentTransaction transaction=fm.beginTransaction();
			transaction.add(R.id.setpwd_layout,firstFragment).commit();
		}
	}

}
