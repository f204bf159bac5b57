/*
 * Builds the account landing page from a cached layout of seven clickable rows. Each row opens its
 * sub-page in the account container and puts the transaction on the back stack, so back returns
 * here. On resume the page sets the shared isRoot flag, shows the navigation and bottom bars and,
 * when a login is present, loads the avatar into the account row's icon. The bank-card row first
 * checks real-name authentication; if it is missing, a dialog offers identity certification
 * instead.
 */
package com.pridetro.fragment.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.example.pridetro.widget.PreferenceLayout3;
import com.pridetro.entity.EntityAccount;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.fragment.account.info.FragmentAccountInfo;
import com.pridetro.fragment.home.toubiao.FragmentToubiaoAuto;
import com.pridetro.fragment.home.visa.certify.FragmentIdentityCertify;
import com.pridetro.util.ImageUtil;

/**
 * 账户首页
 * 
 * 
 */
public class FragmentAccountHome extends BaseSubFragment implements
		View.OnClickListener {
	private View view;

	/**
	 * Reassigned for every navigation; a new transaction is begun each time, so the field holds
	 * only the latest one.
	 */
	private FragmentTransaction transaction;
	private PreferenceLayout3 pAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("dzb account home onCreate");

		super.onCreate(savedInstanceState);
	};

	@Override
	public void onResume() {
		super.onResume();
		// Sub-pages clear this flag when they resume; coming back here sets it again.
		FragmentAccount.getInstance().isRoot = true;

		mActivity.setNavigationHiden(false);
		mActivity.setBottomBarHiden(false);

		// pAccount is assigned in onCreateView, which runs before onResume, so the row exists
		// here; the image goes into its left icon view.
		if (MyApplication.hasLoginWithNull(mActivity)) {
			MyApplication app = (MyApplication) getActivity().getApplication();
			ImageUtil.downloadImage(
					app.app,
					"http://www.lender.example"
							+ MyApplication.getAccount(getActivity()).avatar,
					pAccount.getLeftIcon());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("dzb account home onCreateView");

		// Listeners are attached only on first inflation; the cached view keeps them on later
		// returns.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_account_home, container,
					false);

			pAccount = (PreferenceLayout3) view.findViewById(R.id.item_account);
			pAccount.setOnClickListener(this);
			view.findViewById(R.id.item_detail).setOnClickListener(this);
			view.findViewById(R.id.item_bankcard).setOnClickListener(this);
			view.findViewById(R.id.item_touzi).setOnClickListener(this);
			view.findViewById(R.id.item_jiekuan).setOnClickListener(this);
			view.findViewById(R.id.item_licai).setOnClickListener(this);
			view.findViewById(R.id.item_share).setOnClickListener(this);

		}
		else {
			// A cached view can still belong to the old container, and adding a view that already
			// has a parent throws, so it is detached first.
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {

				viewgroup.removeView(view);
			}
		}

		return view;
	}

	@Override
	public void initTitle() {
		if (mActivity == null) {
			System.out.println("Fragment activity is null");
		} else {
			mActivity.setTitle("我的账户");
			mActivity.setLeftVisibility(View.INVISIBLE);
			mActivity.setRightVisibility(View.INVISIBLE);
		}
		EntityAccount entityAccount = MyApplication.getAccount(mActivity);
		if (entityAccount != null) {
			// A null or empty real name falls back to the default title; the phone is set as the
			// subtitle either way.
			if (entityAccount.realName != null
					&& entityAccount.realName.length() != 0) {
				pAccount.setTitle(entityAccount.realName);
			} else {
				pAccount.setTitle("我的资料");
			}
			System.out.println("asdfasdfasdfasfd" + entityAccount.phone);
			pAccount.setSubTitle(entityAccount.phone);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Stays null for unknown ids and for the unauthenticated bank-card case, where the dialog
		// does any navigation itself, so nothing is committed below.
		BaseSubFragment fm = null;
		switch (v.getId()) {
		case R.id.item_account:
			fm = new FragmentAccountInfo();
			break;

		case R.id.item_detail:
			fm = new FragmentAccountDetail();
			break;
		case R.id.item_bankcard:// 银行卡
			if (!MyApplication.isAuthRealed(mActivity)) {
				// The confirming choice is on the negative button and the refusal on the positive
				// one; only the confirming choice navigates.
				new AlertDialog.Builder(mActivity)
				.setTitle("是否进行身份认证?")
				.setMessage("你需要先进行身份认证，是否认证？")
				.setNegativeButton("是的", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FragmentIdentityCertify fm = new FragmentIdentityCertify();
						Bundle args = new Bundle();
						// Passes fun=account, the same argument the wealth-management row gives
						// FragmentToubiaoAuto.
						args.putString("fun", "account");
						fm.setArguments(args);

						transaction = mFragmentManager.beginTransaction();
						transaction.replace(R.id.account_layout, fm);
						transaction.addToBackStack(null);
						transaction.commit();

					}
				})
				.setPositiveButton("不", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			} else {
				fm = new FragmentAccountBankcard();
			}

			break;

		case R.id.item_touzi:
			fm = new FragmentAccountTouzi();
			break;
		case R.id.item_jiekuan:// 我的借款
			fm = new FragmentAccountJiekuan();
			break;
		case R.id.item_licai:// 我的理财
			fm = new FragmentToubiaoAuto();
			Bundle args = new Bundle();
			args.putString("fun", "account");
			fm.setArguments(args);
			break;
		case R.id.item_share:// 推荐有奖
			fm = new FragmentRecommend();
			break;
		default:
			break;
		}
		if (fm != null) {
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.account_layout, fm);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

}
