/*
 * Home screen that shows site-wide totals, a looping banner of ad images, and three tab buttons
 * that each open a sub-screen in the home container. Every resume calls requestData, which fetches
 * home data with Volley only when no usable result is held or the held one was loaded for a
 * different uid. A response can raise an update dialog, copy account fields into the stored
 * account and preferences, and fill the totals and the banner. setOldData shows totals saved by an
 * earlier good response whenever the fetch fails or cannot be used. FlowAdapter reads the shared
 * adImages list to draw the banner pages.
 */
package com.pridetro.fragment.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.Constant;
import com.example.pridetro.LoginActivity;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.example.pridetro.widget.CircleFlowIndicator;
import com.example.pridetro.widget.ViewFlow;
import com.pridetro.entity.EntityAccount;
import com.pridetro.entity.EntityHome;
import com.pridetro.entity.EntityImage;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentHome;
import com.pridetro.fragment.FragmentWebDetail;
import com.pridetro.net.HttpUrls;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ImageUtil;
import com.pridetro.util.ParseJson;
import com.pridetro.util.PreferenceUtil;

import java.util.List;

public class FragmentHomeMain extends BaseSubFragment implements View.OnClickListener {

	private View rootView;
	private FragmentTransaction transaction;

	private List<EntityImage> adImages;
	private EntityHome data;
	/** Uid the data was loaded for; after a login or logout the data is loaded again. */
	private String dataUid;
	/**
	 * Set by onCreateView and read by onActivityCreated, so view lookups and click wiring happen
	 * only for the first inflated view; a reused view keeps the references found then.
	 */
	private boolean isNew = true;
	// top
	private TextView tvTotalRegisterPeople;
	private TextView tvTotalMoney;
	private TextView tvSuccessBorrowPeople;
	// viewflow
	private ViewFlow viewFlow;
	private CircleFlowIndicator flowIndicator;
	private FlowAdapter flowAdapter;
	// tab
	private TextView btnDaikuan;
	private TextView btnTouzi;
	private TextView btnVisa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept when the fragment's view is recreated, such as on return from the
		// back stack, and is detached from its old parent first because a view can have only one
		// parent.
		if (rootView == null) {
			isNew = true;
			rootView = inflater.inflate(R.layout.fragment_home_main_2,
					container, false);
		} else {
			isNew = false;
			removeFromParent(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the home tab as showing its root screen; the sub-screens set this back to false in
		// their own onResume.
		FragmentHome.getInstance().isRoot = true;
		// initTitle sets the login label, so a logged-in user gets the logout label here instead.
		if (MyApplication.hasLoginWithNull(mActivity)) {
			mActivity.setLeftTitle("退出");
		}
		// Runs on every resume, but requestData goes to the network only when its cache check
		// fails.
		requestData();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPause");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isNew) {
			tvTotalRegisterPeople = (TextView) rootView
					.findViewById(R.id.tv_total_register_people);
			tvTotalMoney = (TextView) rootView
					.findViewById(R.id.tv_total_money);
			tvSuccessBorrowPeople = (TextView) rootView
					.findViewById(R.id.tv_success_borrow);
			viewFlow = (ViewFlow) rootView.findViewById(R.id.home_viewflow);
			flowIndicator = (CircleFlowIndicator) rootView
					.findViewById(R.id.home_viewflowindic);
			flowAdapter = new FlowAdapter();
			viewFlow.setAdapter(flowAdapter);

			btnDaikuan = (TextView) rootView.findViewById(R.id.btn_daikuan);
			btnTouzi = (TextView) rootView.findViewById(R.id.btn_touzi);
			btnVisa = (TextView) rootView.findViewById(R.id.btn_visa);
			btnDaikuan.setOnClickListener(this);
			btnTouzi.setOnClickListener(this);
			btnVisa.setOnClickListener(this);
		}
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("速可贷");
		mActivity.setLeftTitle(R.string.login);
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			// Last accepted tap time for this listener, starting at 0 so the first tap always
			// passes; with taps at 1000, 1300 and 1500 ms, the first and third run and the second
			// is dropped.
			long currenttime = 0;

			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				if ((now - currenttime) >= 500) {// 两次点击间隔至少500毫秒
					currenttime = now;
					// Logging out clears the stored account and the preferences, changes the label
					// back and resets the three certification flags; when logged out, a tap opens
					// the login screen instead.
					if (MyApplication.hasLoginWithNull(mActivity)) {
						MyApplication.setAccount(mActivity, null);
						PreferenceUtil.clear(mActivity);
						mActivity.setLeftTitle("登录");
						CommonUtil.showDialog(mActivity, "退出成功");
						Constant.CERTIFY_IDENTITY = false;
						Constant.CERTIFY_CONTACT = false;
						Constant.CERTIFY_COMPANY = false;
					} else {
						Intent intent = new Intent(mActivity, LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Each tab replaces the home container with a new sub-screen and adds it to the back
		// stack, so Back returns to this screen.
		switch (v.getId()) {
		case R.id.btn_touzi:
			FragmentHomeToubiao toubiao = new FragmentHomeToubiao();
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.home_layout, toubiao);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.btn_daikuan:
			FragmentHomeDaikuan daikuan = new FragmentHomeDaikuan();
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.home_layout, daikuan);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.btn_visa:
			FragmentHomeVisa visa = new FragmentHomeVisa();
			transaction = mFragmentManager.beginTransaction();
			transaction.replace(R.id.home_layout, visa);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}
	}

	private void requestData() {
		// The fetch is skipped only when a parsed result exists, its code is 1, and it was loaded
		// for the current uid; TextUtils.equals treats two nulls as equal, so a logged-out user
		// with a good held result is not refetched.
		if (data == null || data.code != 1 || !TextUtils.equals(dataUid, MyApplication.getUid(mActivity))) {
			// Logged-out users see the saved totals at once while the request is in flight.
			if (!MyApplication.hasLoginWithNull(mActivity)) {
				setOldData();
			}
			RequestQueue queue = MyApplication.getRequestQueue(mActivity);
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getHomeUrl(mActivity, uid, null);
			StringRequest request = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mActivity.hideProgressBar();
							if (response != null) {
								data = ParseJson.json2Object(response,
										EntityHome.class);
								// Storing the uid with the result lets the next cache check notice
								// a login or logout.
								dataUid = uid;
								if (data == null) {
									setOldData();
								} else {
									if (data.code == 1) {
										// A non-empty flag builds a dialog whose negative button
										// opens the download link and finishes the activity;
										// setCancelable(false) stops Back from closing it.
										if (data.flag != null
												&& data.flag.length() > 0) {// 有更新
											AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
													mActivity)
													.setTitle(R.string.app_name)
													.setMessage(data.msg)
													.setNegativeButton(
															"升级",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// open
																	// the
																	// download
																	// url
																	Intent intent = new Intent(
																			Intent.ACTION_VIEW,
																			Uri.parse(data.downloadUrl));
																	mActivity
																			.startActivity(intent);
																	mActivity
																			.finish();
																}
															});
											dialogBuilder.setCancelable(false);
											// Flag "1" adds a button that only dismisses; any
											// other non-empty value leaves the upgrade button
											// alone. Both branches return, so the account, totals
											// and banner are not updated and notifyDataSetChanged
											// is not called for this response.
											if (data.flag.equals("1")) {// 可选更新
												dialogBuilder
														.setPositiveButton(
																"下次再说",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																})
														.show();
												return;
											} else {// 强制更新
												dialogBuilder.show();
												return;
											}
										}
										// For a logged-in user, fields from the response overwrite
										// the stored account and are mirrored into preferences
										// under fixed keys, and the avatar is downloaded from the
										// returned path.
										if (MyApplication
												.hasLoginWithNull(mActivity)) {
											EntityAccount account = MyApplication
													.getAccount(mActivity);
											account.realName = data.realName;
											account.realNameStatus = data.realNameStatus;
											account.avatar = data.avatar;
											account.balance = data.balance;
											account.cardId = data.cardId;
											account.phone = data.phone;
											account.credit_limit = data.credit_limit;
											account.phoneStatus = data.phoneStatus;

											MyApplication.setAccount(mActivity,
													account);
											ImageUtil.downloadImage(
													((MyApplication) getActivity()
															.getApplication()).app,
													"http://www.app-host.example" + account.avatar,
													null);
											PreferenceUtil
													.saveString(
															mActivity,
															"credit_limit",
															account.credit_limit);
											PreferenceUtil.saveString(
													mActivity, "realname",
													data.realName);
											PreferenceUtil.saveString(
													mActivity,
													"realname_status",
													data.realNameStatus);
											PreferenceUtil.saveString(
													mActivity, "avatar", data.avatar);
											PreferenceUtil.saveString(
													mActivity, "balance",
													data.balance);
											PreferenceUtil.saveString(
													mActivity, "card_id",
													data.cardId);
											PreferenceUtil.saveString(
													mActivity, "phone", data.phone);
											PreferenceUtil.saveString(
													mActivity, "phone_status",
													data.phoneStatus);
											PreferenceUtil.saveString(
													mActivity, "company_status",
													data.company_status);
											PreferenceUtil.saveString(
													mActivity, "contact_status",
													data.contact_status);
										}
										adImages = data.adImages;
										// Totals are shown with unit suffixes and also saved so
										// that setOldData can show them later.
										tvTotalRegisterPeople.setText(data.totalUsers
												+ "人");
										tvSuccessBorrowPeople.setText(data.borrowSuccessNum
												+ "人");
										tvTotalMoney
												.setText(data.totalIncome
														+ "元");
										PreferenceUtil.saveString(mActivity,
												"totalUsers", data.totalUsers);
										PreferenceUtil.saveString(mActivity,
												"totalIncome", data.totalIncome);
										PreferenceUtil.saveString(mActivity,
												"borrowSuccessNum",
												data.borrowSuccessNum);
										// With no ad images the indicator is hidden and the
										// adapter falls back to a single default page.
										if (adImages == null
												|| adImages.size() == 0) {
											flowIndicator
													.setVisibility(View.GONE);
										} else {
											int size = adImages.size();
											// The side buffer is set to the image count, and the
											// banner loops from the first image, advancing on its
											// own every 4000 ms.
											viewFlow.setmSideBuffer(size);
											flowIndicator
													.setVisibility(View.VISIBLE);
											viewFlow.setFlowIndicator(flowIndicator);
											viewFlow.setLoop(true);
											viewFlow.setSelection(0);
											viewFlow.setTimeSpan(4000);
											viewFlow.startAutoFlowTimer();
										}
									} else {// code!=1
										setOldData();
									}
								}
							} else {// response=null
								setOldData();
							}
							// Runs after every path of this method that does not return, so the
							// banner picks up the new adImages or falls back to the default page.
							flowAdapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mActivity.hideProgressBar();
							// On error adImages keeps its previous value, so the banner keeps its
							// old pages.
							flowAdapter.notifyDataSetChanged();
							setOldData();
						}
					});
			queue.add(request);
			// The request is added to the shared queue and start is then called on that queue.
			queue.start();
		}

	}

	/**
	 * Reads totals saved by the last good response; before any, each value defaults to empty, so
	 * only the unit suffix shows.
	 */
	private void setOldData() {
		String users = PreferenceUtil.getString(mActivity, "totalUsers", "");
		String num = PreferenceUtil
				.getString(mActivity, "borrowSuccessNum", "");
		String income = PreferenceUtil.getString(mActivity, "totalIncome", "");
		tvTotalRegisterPeople.setText(users + "人");
		tvSuccessBorrowPeople.setText(num + "人");
		tvTotalMoney.setText(income + "元");
	}

	/**
	 * Loads one image into the view through Volley's ImageLoader, showing the sukedai drawable
	 * while loading and on error; the memory cache is a new 20-entry LruCache built for this call.
	 */
	private void loadImageByVolley(String url, ImageView imageView) {
		RequestQueue requestQueue = MyApplication.getRequestQueue(mActivity);
		LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String key, Bitmap value) {
				lruCache.put(key, value);
			}

			@Override
			public Bitmap getBitmap(String key) {
				return lruCache.get(key);
			}
		};
		ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				R.drawable.sukedai, R.drawable.sukedai);
		imageLoader.get(url, listener);
	}

	class FlowAdapter extends BaseAdapter {

		private boolean showDefault = false;

		@Override
		public int getCount() {
			// Never returns less than 1: with null or empty adImages it reports one page and sets
			// showDefault, which getItem and getView read, so counts of 3 and 0 give 3 and 1.
			int count;
			if (adImages == null) {
				count = 0;
			} else {
				count = adImages.size();
			}
			if (count == 0) {
				showDefault = true;
				count = 1;
			} else {
				showDefault = false;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// In default mode the item is just the position, because there is no image list to
			// index.
			return showDefault ? position : adImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Views are recycled, and the Holder stored in the tag saves repeating the
			// findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_flow,
						null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				holder.textView = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// In default mode no image is loaded and no click handler is set.
			if (!showDefault) {
				loadImageByVolley(adImages.get(position).fileUrl,
						holder.imageView);
				// Tapping a banner image opens its link full screen in the home container, with a
				// back-stack entry; position is final so this listener can read it.
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转
						FragmentWebDetail detail = new FragmentWebDetail();
						detail.setUrlstring(adImages.get(position).url);
						detail.setFullScreen(true);
						detail.setSinglePage(false);
						transaction = mFragmentManager.beginTransaction();
						transaction.replace(R.id.home_layout, detail);
						transaction.addToBackStack(null);
						transaction.commit();
					}
				});
			}
			return convertView;
		}

		class Holder {
			TextView textView;
			ImageView imageView;
		}

	}
}
