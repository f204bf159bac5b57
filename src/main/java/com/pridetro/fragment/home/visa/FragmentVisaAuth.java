/*
 * Presents the certification steps for a phone credit card application and submits the application
 * once the required steps are done. onCreateView inflates one row per step plus a submit button,
 * and initTitle labels each row from values stored through PreferenceUtil combined with static
 * flags on Constant. Tapping a row opens an activity or pushes a certify fragment into
 * home_layout. The submit button walks the required steps in a fixed order and only then calls
 * commitInfo, which sends a GET carrying uid and the stored credit limit and parses the reply into
 * a BaseEntity.
 */
package com.pridetro.fragment.home.visa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.ActivityAccountInfoAuthPhone;
import com.example.pridetro.Constant;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.example.pridetro.widget.PreferenceLayout2;
import com.pridetro.entity.BaseEntity;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentHome;
import com.pridetro.fragment.account.info.FragmentAccountInfoAuthRealname;
import com.pridetro.fragment.home.visa.certify.FragmentCompanyCertify;
import com.pridetro.fragment.home.visa.certify.FragmentContactCertify;
import com.pridetro.fragment.home.visa.certify.FragmentIdentityCertify;
import com.pridetro.fragment.home.visa.certify.FragmentMoreCertify;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;
import com.pridetro.util.PreferenceUtil;

public class FragmentVisaAuth extends BaseSubFragment implements OnClickListener {
	private View view;
	private PreferenceLayout2 pPhone, pIdentity, pCompany, pContact;
	private Button btnCommit;
	private FragmentTransaction transaction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached. A later call detaches the cached view from its
		// previous parent before returning it, since a view cannot have two parents.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_visa_1, container, false);
			pPhone = (PreferenceLayout2) view.findViewById(R.id.p_certify_phone);
			pPhone.setOnClickListener(this);
			pIdentity = (PreferenceLayout2) view.findViewById(R.id.p_certify_identify);
			pIdentity.setOnClickListener(this);
			pCompany = (PreferenceLayout2) view.findViewById(R.id.p_certify_company);
			pCompany.setOnClickListener(this);
			pContact = (PreferenceLayout2) view.findViewById(R.id.p_certify_contact);
			pContact.setOnClickListener(this);
			
			view.findViewById(R.id.p_certify_more).setOnClickListener(this);
			
			btnCommit = (Button) view.findViewById(R.id.btn_next);
			btnCommit.setOnClickListener(this);
		} else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
		}
		return view;
	}

	@Override
	public void initTitle() {
		// initTitle touches the row widgets, so it has to run after onCreateView has filled them
		// in.
		mActivity.hideProgressBar();
		mActivity.setTitle("手机信用卡认证");
		mActivity.setLeftIsBack();
		mActivity.setOnLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
		// The phone row shows the stored number, or the edit label when no phone is stored.
		String phone = PreferenceUtil.getString(mActivity, "phone", "编辑");
		pPhone.setSubTitle(phone);
		// A step counts as done when its stored status equals "1" or the matching static Constant
		// flag is true. Because of the flag, a step submitted earlier in the process stays marked
		// even when the stored status is not "1".
		if (PreferenceUtil.getString(mActivity, "company_status", "").equals("1")) {
			pCompany.setSubTitle("已提交");
		} else if (Constant.CERTIFY_COMPANY) {
			pCompany.setSubTitle("已提交");
		} else {
			pCompany.setSubTitle("编辑");
		}
		
		if (PreferenceUtil.getString(mActivity, "contact_status", "").equals("1")) {
			pContact.setSubTitle("已提交");
		} else if (Constant.CERTIFY_CONTACT) {
			pContact.setSubTitle("已提交");
		} else {
			pContact.setSubTitle("编辑");
		}
		
		if (PreferenceUtil.getString(mActivity, "realname_status", "").equals("1")) {
			pIdentity.setSubTitle("已认证");
			// Copying the stored identity status into the flag lets the check in onClick pass on
			// the flag alone later on.
			Constant.CERTIFY_IDENTITY = true;
		} else if (Constant.CERTIFY_IDENTITY) {
			pIdentity.setSubTitle("已认证");
		} else {
			pIdentity.setSubTitle("编辑");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentHome.getInstance().isRoot = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.p_certify_phone:
			// Once a phone number is stored, tapping this row does nothing.
			if (PreferenceUtil.getString(mActivity, "phone", "").length() == 0) {
				startActivity(new Intent(mActivity, ActivityAccountInfoAuthPhone.class));
			}
			break;
		case R.id.p_certify_identify:
			// Only the stored status decides which screen opens: "1" opens the real-name account
			// screen, and anything else opens the identity form, even when
			// Constant.CERTIFY_IDENTITY is set.
			if (PreferenceUtil.getString(mActivity, "realname_status",
					"").equals("1")) {
				FragmentAccountInfoAuthRealname identity = new FragmentAccountInfoAuthRealname();
				transaction = mFragmentManager.beginTransaction();
				// Each row's screen replaces home_layout and is added to the back stack, so Back
				// returns here and initTitle can refresh the labels. The shared transaction field
				// is overwritten on every click.
				transaction.replace(R.id.home_layout, identity);
				transaction.addToBackStack(null);
				transaction.commit();
			} else {
				FragmentIdentityCertify identity = new FragmentIdentityCertify();
				transaction = mFragmentManager.beginTransaction();
				transaction.replace(R.id.home_layout, identity);
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.p_certify_company:
			FragmentCompanyCertify company = new FragmentCompanyCertify();
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.home_layout, company);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.p_certify_contact:
			FragmentContactCertify contact = new FragmentContactCertify();
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.home_layout, contact);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
			
		case R.id.p_certify_more:   //更多信息
			FragmentMoreCertify more = new FragmentMoreCertify();
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.home_layout, more);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.btn_next:
			// The steps are checked in order: phone, identity, company, contact. The first unmet
			// step shows a toast and stops; the "more" row is never required. Apart from the
			// phone, each step passes on either its stored "1" status or its Constant flag.
			if (PreferenceUtil.getString(mActivity, "phone", "").length() == 0) {
				Toast.makeText(mActivity, "请先进行手机认证", Toast.LENGTH_SHORT).show();
			} else if(!(PreferenceUtil.getString(mActivity, "realname_status",
					"").equals("1"))&&!Constant.CERTIFY_IDENTITY){
				Toast.makeText(mActivity, "请先进行身份认证", Toast.LENGTH_SHORT).show();
			} else if(!(PreferenceUtil.getString(mActivity, "company_status",
					"").equals("1"))&&!Constant.CERTIFY_COMPANY){
				Toast.makeText(mActivity, "请先进行单位认证", Toast.LENGTH_SHORT).show();
			} else if(!(PreferenceUtil.getString(mActivity, "contact_status",
					"").equals("1"))&&!Constant.CERTIFY_CONTACT){
				Toast.makeText(mActivity, "请先进行联系人", Toast.LENGTH_SHORT).show();
			} else {
				commitInfo();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Undoes the state commitInfo sets before sending: it re-enables the button, restores its
	 * label and hides the progress bar. Every response and error path calls it.
	 */
	private void initbtn() {
		btnCommit.setEnabled(true);
		btnCommit.setText("提交申请");
		mActivity.hideProgressBar();
	}
	
private void commitInfo() {
		
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		// The progress bar and the disabled, relabelled button are set before the queue check.
		mActivity.showProgressBar();
		btnCommit.setEnabled(false);
		btnCommit.setText("上传中...");
		if(queue != null){
			String uid = MyApplication.getUid(mActivity);
			// The amount is the stored credit_limit, or an empty string when none was saved.
			String amount = PreferenceUtil.getString(mActivity, "credit_limit", "");
			
			String url = HttpUrls.getCommitCreditAplly(uid,amount);
			System.out.println(url);
			StringRequest request = new StringRequest(Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							BaseEntity result = ParseJson
									.json2Object(
											response, BaseEntity.class);
							// A null result means the reply could not be parsed into a BaseEntity.
							if(null == result) {
								CommonUtil.showDialog(mActivity, "解析出错");
								initbtn();
							} else {
								// The server message is shown for any parsed reply, but only code
								// 1 also leaves this screen.
								CommonUtil.showDialog(mActivity, result.msg);
								if(result.code==1){
									initbtn();
									back();
								}else{
									initbtn();
								}
							}
						}
						
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							initbtn();
							CommonUtil.showDialog(mActivity, error.toString());
						}
					});
			queue.add(request);
			queue.start();
		}
	}
}
