/*
 * Shows either a recharge form or a withdrawal form from one layout, chosen by the IS_RECHARGE
 * argument that initView reads. The view is inflated once and reused, so initView runs once per
 * fragment and also fills both available balances from ACCOUNT_TOUZI and ACCOUNT_JIEKUAN.
 * initTitle picks the title from the same flag and wires the left button to back. onResume marks
 * the account stack as not at its root.
 */
package com.pridetro.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.util.StringUtil;

public class FragmentWithdrawAndRecharge extends BaseSubFragment implements OnClickListener{
	
	private RadioButton rbTouzi;
	private RadioButton rbJiekuan;
	
	private TextView tvWithdrawDes;
	private TextView tvTotalTouzi;
	private TextView tvTotalJiekuan;
	
	private EditText etWithdrawMoney;
	private EditText etWithdrawPwd;
	private EditText etRechargeMoney;
	
	private Button btnWithdrawal;
	private Button btnRecharge;
	
	private View view;
	
	/**
	 * Set only in initView from IS_RECHARGE, which Bundle.getBoolean reads as false when the key
	 * is absent. initTitle reads it to choose between the recharge and withdrawal titles.
	 */
	private boolean isRecharge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("dzb account home onCreateView");
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_withdraw_recharge, container, false);
			initView();
		}
		else {
			removeFromParent(view);
		}
		return view;
	}
	
	@Override
	public void initTitle() {
		if (mActivity == null) {
			System.out.println("Fragment activity is null");
		} else {
			if(isRecharge){
				mActivity.setTitle("充值");
			} else {
				mActivity.setTitle("提现");
			}
			mActivity.setLeftIsBack();
			mActivity.setOnLeftClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("dzb account detail back");
					back();
				}

			});
			mActivity.setRightVisibility(View.INVISIBLE);
		}
	}
	
	private void initView() {
		// getArguments() must be non-null here; the same bundle also supplies the two balance
		// strings below, and a missing one shows as the text null.
		isRecharge = getArguments().getBoolean("IS_RECHARGE");
		
		rbTouzi = (RadioButton) view.findViewById(R.id.rb_touzi);
		rbJiekuan = (RadioButton) view.findViewById(R.id.rb_jiekuan);
		
		tvTotalTouzi = (TextView) view.findViewById(R.id.tv_total_touzi_keyong);
		tvTotalJiekuan = (TextView) view.findViewById(R.id.tv_total_jeikuan_keyong);
		
		tvWithdrawDes = (TextView) view.findViewById(R.id.tv_withdraw_des);
		etWithdrawMoney = (EditText) view.findViewById(R.id.et_tixian_money);
		etWithdrawPwd = (EditText) view.findViewById(R.id.et_tixian_pwd);
		etRechargeMoney = (EditText) view.findViewById(R.id.et_chongzhi);
		btnRecharge = (Button) view.findViewById(R.id.btn_recharge);
		btnWithdrawal = (Button) view.findViewById(R.id.btn_withdraw);
		
		btnRecharge.setOnClickListener(this);
		btnWithdrawal.setOnClickListener(this);
		tvWithdrawDes.setOnClickListener(this);
		
		tvWithdrawDes.setText(StringUtil.formatUnderLine("提现说明"));
		
		tvTotalTouzi.setText(getArguments().getString("ACCOUNT_TOUZI") + "");
		tvTotalJiekuan.setText(getArguments().getString("ACCOUNT_JIEKUAN") + "");
		
		// Recharge mode hides the withdrawal amount, password, description link and button;
		// withdrawal mode hides the recharge amount and button. The two radio buttons and both
		// balances stay visible in either mode.
		if(isRecharge){
			etWithdrawMoney.setVisibility(View.GONE);
			etWithdrawPwd.setVisibility(View.GONE);
			tvWithdrawDes.setVisibility(View.GONE);
			btnWithdrawal.setVisibility(View.GONE);
		} else {
			btnRecharge.setVisibility(View.GONE);
			etRechargeMoney.setVisibility(View.GONE);
		}
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		FragmentAccount.getInstance().isRoot=false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		}
		
	}
}
