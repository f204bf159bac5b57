/*
 * Lets the user pick a loan amount and term on two sliders, shows the deposit, the money received
 * and the total to repay, and submits the loan. The amount slider runs from a fixed minimum of 300
 * to the account's credit limit in steps of 100, and the term slider runs from 1 to 3 months. Both
 * slider listeners write into the shared money and month fields and call math to refresh the
 * figures. The submit button is tied to the agreement checkbox, and commit sends money and month
 * as a GET.
 */
package com.pridetro.fragment.home.visa;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.example.pridetro.widget.SeekBarLayout;
import com.example.pridetro.widget.SeekBarLayoutMoney;
import com.pridetro.entity.EntityAccount;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentHome;
import com.pridetro.fragment.FragmentWebDetail;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;

public class FragmentVisaBorrow extends BaseSubFragment implements OnClickListener {
	private View view;
	/**
	 * money starts at minmoney and month at 1, so math can show figures before any slider moves.
	 * lilv is the rate charged per month and baozhengjin the deposit fraction, both as fractions
	 * of money.
	 */
	private int money = 300;
	private int month = 1;
	private float lilv = 0.02f;
	private float baozhengjin = 0.1f;
	private TextView tvMoney, tvTime, tvBaozhengjin,tvDaozhang,tvYinghuan,tvXieYi,tvDetail;
	private SeekBarLayoutMoney seekBarMoney;
	private SeekBarLayout seekBarTime;
	private CheckBox checkBox;
	private Button btnCommit;
	private static final int minmoney = 300;
	private static final int moneystep = 100;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_visa_2, container, false);
			tvMoney = (TextView) view.findViewById(R.id.tv_money);
			tvTime = (TextView) view.findViewById(R.id.tv_month);
			seekBarMoney = (SeekBarLayoutMoney) view.findViewById(R.id.seekbar_money);
			seekBarTime = (SeekBarLayout) view.findViewById(R.id.seekbar_month);
			tvBaozhengjin = (TextView) view.findViewById(R.id.tv_baozhengjin);
			tvDaozhang = (TextView) view.findViewById(R.id.tv_daozhang);
			tvYinghuan = (TextView) view.findViewById(R.id.tv_yinghuan);
			checkBox = (CheckBox) view.findViewById(R.id.cb_agree);
			tvXieYi = (TextView) view.findViewById(R.id.tv_xieyi);
			tvDetail = (TextView) view.findViewById(R.id.btn_mingxi);
			btnCommit = (Button) view.findViewById(R.id.btn_commit);
			tvXieYi.setText(Html.fromHtml("<u>汇通手机信用卡借款协议</u>"));
			tvXieYi.setOnClickListener(this);
			tvDetail.setOnClickListener(this);
			btnCommit.setOnClickListener(this);
			EntityAccount info = MyApplication.getAccount(mActivity);
			// The credit limit is parsed as a float and then cast, which drops the fraction, so
			// "1500.5" becomes 1500 and sets the top of the amount slider.
			final int max = (int) Float.parseFloat(info.credit_limit);
			seekBarMoney.setMaxValue(max);
			seekBarMoney.setMax(max);
			seekBarMoney.setMin(minmoney);
			seekBarMoney.setMinValue(minmoney);
			seekBarMoney.setStepSize(moneystep);
			// The submit button is enabled only while the agreement box is checked.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						btnCommit.setEnabled(true);
					}else{
						btnCommit.setEnabled(false);
					}
				}
			});
			seekBarMoney.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					System.out.println("231231231");
					// map the 0-100 progress onto amounts between minmoney and max in steps of moneystep
					int cha = max-minmoney;
					int fen = cha/moneystep;
					int cf = fen*progress/moneystep;
					int newmoney = cf*moneystep+minmoney;
					System.out.println(""+cf+"*"+progress+"*"+newmoney+"*"+money);
					// The amount text is rewritten only when the amount actually changes, but math
					// runs on every progress event.
					if(money!=newmoney){
						money = newmoney;
						tvMoney.setText(""+money+"元");
					}
					math();
				}
			});
			
			
			
			seekBarTime.setMaxValue(3);
			seekBarTime.setMinValue(1);
			seekBarTime.setMax(3);
			seekBarTime.setMin(1);
			seekBarTime.setStepSize(1);
			seekBarTime.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					int cha = 2;
					int fen = cha/1;
					// For progress 0 to 100: 0–49 gives cf 0 (1 month), 50–99 gives 1 (2 months),
					// and 100 gives 2 (3 months).
					int cf = progress*2/100;
					int newmonth = 1+cf;
					if(money!=newmonth){
						month = newmonth;
						tvTime.setText(""+month+"个月");
						math();
					}
				}
			});
		} else {
			removeFromParent(view);
		}
		// math runs on every call, including reuse of the cached view, so the figures match the
		// money and month the instance still holds.
		math();
		return view;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("快速借款");
		mActivity.setLeftIsBack();
		mActivity.setOnLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentHome.getInstance().isRoot = false;
	}

	/**
	 * Deposit is money*0.1, received is money minus deposit, and repayment is money plus
	 * money*0.02 per month. For 300 over 1 month that is about 30, 270 and 306, printed with the
	 * float's decimals.
	 */
	private void math() {
		tvBaozhengjin.setText(""+money*baozhengjin);
		tvDaozhang.setText(""+(money-money*baozhengjin));
		tvYinghuan.setText(""+(money+money*lilv*month));
	}
	
	private void commit() {
		
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if(queue != null){
			String uid = MyApplication.getUid(mActivity);
			// The amount and months go into the GET URL as strings. The reply is left to
			// HttpUtil.handleBaseResponse, and this screen stays open either way.
			String url = HttpUrls.getBorrowNow(uid,money+"",month+"");
			StringRequest request = new StringRequest(Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							HttpUtil.handleBaseResponse(mActivity, response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							HttpUtil.showErrorResponseDialog(mActivity, error);
						}
					});
			queue.add(request);
			queue.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click, but it is committed only in the two navigation
		// cases.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_commit:
			commit();
			break;

		case R.id.btn_mingxi:
			// The detail screen receives the current amount and term under the keys account and
			// period.
			FragmentVisaBorrowDetail fragment = new FragmentVisaBorrowDetail();
			Bundle bundle = new Bundle();
			bundle.putInt("account", money);
			bundle.putInt("period", month);
			fragment.setArguments(bundle);
			transaction.replace(R.id.home_layout, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.tv_xieyi:
			FragmentWebDetail fragment2 = new FragmentWebDetail("http://www.pridetro.example/app/creditborrowagreement.php", "汇通手机信用卡借款协议", true, true);
			transaction.replace(R.id.home_layout, fragment2);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		default:
			break;
		}
	}
}
