/*
 * Shows the user's fund breakdown, refetching it each time the page resumes. A Volley GET for the
 * current uid's funds detail is parsed into EntityFundsDetail, and each amount is written, with 元
 * appended, into its text view. The layout is inflated once and the cached view is reused on later
 * creations. The withdraw and recharge buttons swap the account container to a new sub-page on the
 * back stack, and the withdraw page is handed the out-balance text currently on screen.
 */
package com.pridetro.fragment.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityFundsDetail;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.ParseJson;

/**
 * 现金流
 * 
 * 
 */
public class FragmentAccountDetail extends BaseSubFragment implements
		View.OnClickListener {
	/**
	 * Inflated once and kept for the fragment's lifetime; later onCreateView calls return this
	 * same instance.
	 */
	private View view;
	private Button btnWithdrawal;
	private Button btnRecharge;
	private TextView total, outBalance, inBalance, await, repayingTotal, frost,
			withdrawsCash, dongjiejiangli;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("dzb account home onCreateView");

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_account_detail,
					container, false);
		} else {
			// A cached view may still be attached to the container from the previous creation, so
			// it goes through removeFromParent before being returned again.
			removeFromParent(view);
		}

		// Runs on both branches, so the widget fields are looked up again on the same cached view
		// each time.
		initView();

		return view;
	}

	@Override
	public void initTitle() {
		// Without a host activity no title can be set, so the method logs and returns with the bar
		// untouched.
		if (mActivity == null) {
			System.out.println("Fragment activity is null");
			return;
		}

		mActivity.setTitle("资金详情");
		mActivity.setLeftIsBack();
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("dzb account detail back");
				back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);

	}

	private void initView() {
		total = (TextView) view.findViewById(R.id.tv_total);
		outBalance = (TextView) view.findViewById(R.id.tv_outbalance);
		inBalance = (TextView) view.findViewById(R.id.tv_inbalance);
		await = (TextView) view.findViewById(R.id.tv_total_daishou);
		repayingTotal = (TextView) view.findViewById(R.id.tv_daihuan);
		frost = (TextView) view.findViewById(R.id.tv_dongjie);
		withdrawsCash = (TextView) view.findViewById(R.id.tv_tixian);
		btnWithdrawal = (Button) view.findViewById(R.id.btn_tixian);
		btnRecharge = (Button) view.findViewById(R.id.btn_chongzhi);
		dongjiejiangli = (TextView) view.findViewById(R.id.tv_dongjiejiangli);
		btnWithdrawal.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each page in this package except the home page clears this shared flag on resume;
		// FragmentAccountHome sets it back to true.
		FragmentAccount.getInstance().isRoot = false;
		RequestQueue requestQueue = HttpUtil.getRequestQueue(mActivity);
		if (requestQueue == null)
			return;
		String uid = MyApplication.getUid(mActivity);
		String url = HttpUrls.getFundsDetail(uid);
		StringRequest mRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						 // The progress bar is hidden on both the success and the error path
						 // before anything else runs.
						 mActivity.hideProgressBar();
						if (response != null) {
							EntityFundsDetail fundsDetail = ParseJson
									.json2Object(response.toString(),
											EntityFundsDetail.class);
							// A null parse result and a code other than 1 both return before any
							// field is written, so the values already on screen stay.
							if (fundsDetail == null) {
								Toast.makeText(mActivity, "解析结果为空",
										Toast.LENGTH_LONG).show();
								return;
							}
							if (fundsDetail.code != 1) {
								// Appending an empty string turns a null msg into the text null
								// instead of passing null to the toast.
								Toast.makeText(mActivity,
										fundsDetail.msg + "", Toast.LENGTH_LONG)
										.show();
								return;
							}
							// Each value is shown as its string form followed by 元, so an amount
							// of 1200.5 displays as 1200.5元.
							total.setText(fundsDetail.total + "元");
							outBalance
									.setText(fundsDetail.outBalance + "元");

							inBalance.setText(fundsDetail.inBalance + "元");
							await.setText(fundsDetail.await + "元");
							repayingTotal.setText(fundsDetail.repayingTotal
									+ "元");
							frost.setText(fundsDetail.frost + "元");
							withdrawsCash.setText(fundsDetail.withdrawsCash
									+ "元");
							dongjiejiangli
									.setText(fundsDetail.NoFrostReward + "元");

						} else {
							Toast.makeText(mActivity, "返回结果为空",
									Toast.LENGTH_LONG).show();
							return;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						 mActivity.hideProgressBar();
						Toast.makeText(mActivity, error.toString(),
								Toast.LENGTH_LONG).show();
					}
				});

		requestQueue.add(mRequest);
		requestQueue.start();
	}

	@Override
	public void onClick(View v) {
		Fragment fm = null;
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_tixian:// 提现
			fm = new FragmentWithdraw();
			Bundle bundle=new Bundle();
			// The text is read from the view with its unit, so a displayed 300.00元 is passed as
			// 300.00元. Before the first response arrives it is whatever text the layout starts
			// with.
			bundle.putString("ACCOUNT_TOUZI", outBalance.getText().toString());
			fm.setArguments(bundle);
			break;
		case R.id.btn_chongzhi:// 充值
			fm = new FragmentRecharge();
			break;
		default:
			break;
		}
		// Only the two buttons produce a fragment; for any other id fm stays null and the
		// transaction begun above is never committed.
		if (fm != null) {
			ft.replace(R.id.account_layout, fm);
			ft.addToBackStack(null);
			ft.commit();
		}

	}

}
