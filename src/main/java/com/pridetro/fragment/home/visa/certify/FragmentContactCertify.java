/*
 * Shows a form of six contact rows (a name and a phone each, plus a relationship spinner for the
 * first two rows), fills it with the values saved on the server, lets the user fill any row from
 * the device address book, and posts the whole set back. onCreateView inflates the layout once and
 * initView binds the widgets, locks the form when the stored contact status is "1", then calls
 * loadparam to fetch the saved values with a Volley GET. Tapping a row's image calls getContact,
 * which records the row in the shared index field and starts a contact pick with request code 100;
 * onActivityResult reads that field to know which row to fill. commit requires all twelve fields,
 * rejects repeated numbers through checkPhone and the shared phones list, then sends a Volley POST
 * and leaves the screen when the server answers code 1.
 */
package com.pridetro.fragment.home.visa.certify;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.Constant;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityContactInfo;
import com.pridetro.entity.EntityContactlist;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.adapter.SpinnerAdapter;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;
import com.pridetro.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人认证
 * 
 */
public class FragmentContactCertify extends BaseSubFragment implements
		OnClickListener {

	/**
	 * Root view kept across onCreateView calls, so the widget fields and whatever the user typed
	 * survive when the fragment's view is recreated.
	 */
	private View view;
	private EditText name1, name2, name3, name4, name5, name6, phone1, phone2,
			phone3, phone4, phone5, phone6;

	private ImageView imgAdd1, imgAdd2, imgAdd3, imgAdd4, imgAdd5, imgAdd6;

	private Spinner spinner1, spinner2;

	private Button commit;

	private SpinnerAdapter adapter1, adapter2;

	/**
	 * Row (1 to 6) that the pending contact pick should fill. It is set before the picker starts
	 * and read when the result arrives; at 0 no row matches and nothing is filled.
	 */
	private int index = 0;

	/**
	 * Scratch list of numbers already seen during one duplicate check in commit; checkPhone adds
	 * to it and empties it on a hit.
	 */
	private List<String> phones = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate only on the first call. Later calls reuse the cached view and first take it out
		// of its old parent, because a view can have only one parent at a time.
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.fragment_certify_contact, null);
			initView();
		}else{
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("联系人认证");
		mActivity.setLeftIsBack();
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	private void initView() {
		name1 = (EditText) view.findViewById(R.id.et_name_1);
		name2 = (EditText) view.findViewById(R.id.et_name_2);
		name3 = (EditText) view.findViewById(R.id.et_name_3);
		name4 = (EditText) view.findViewById(R.id.et_name_4);
		name5 = (EditText) view.findViewById(R.id.et_name_5);
		name6 = (EditText) view.findViewById(R.id.et_name_6);

		phone1 = (EditText) view.findViewById(R.id.et_phone_1);
		phone2 = (EditText) view.findViewById(R.id.et_phone_2);
		phone3 = (EditText) view.findViewById(R.id.et_phone_3);
		phone4 = (EditText) view.findViewById(R.id.et_phone_4);
		phone5 = (EditText) view.findViewById(R.id.et_phone_5);
		phone6 = (EditText) view.findViewById(R.id.et_phone_6);

		imgAdd1 = (ImageView) view.findViewById(R.id.img_phone_1);
		imgAdd2 = (ImageView) view.findViewById(R.id.img_phone_2);
		imgAdd3 = (ImageView) view.findViewById(R.id.img_phone_3);
		imgAdd4 = (ImageView) view.findViewById(R.id.img_phone_4);
		imgAdd5 = (ImageView) view.findViewById(R.id.img_phone_5);
		imgAdd6 = (ImageView) view.findViewById(R.id.img_phone_6);

		spinner1 = (Spinner) view.findViewById(R.id.btn_sel_1);
		spinner2 = (Spinner) view.findViewById(R.id.btn_sel_2);
		commit = (Button) view.findViewById(R.id.bt_commit);
		commit.setOnClickListener(this);

		adapter1 = new SpinnerAdapter(mActivity);
		adapter2 = new SpinnerAdapter(mActivity);

		// Both spinners use the same option list. The server stores a relationship as the 1-based
		// position in this list.
		adapter1.setData(getResources().getStringArray(R.array.arry_member));
		adapter2.setData(getResources().getStringArray(R.array.arry_member));

		spinner1.setAdapter(adapter1);
		spinner2.setAdapter(adapter2);
		
		// The second spinner starts on position 1, so an untouched form sends relation3 as "2".
		spinner2.setSelection(1);

		imgAdd1.setOnClickListener(this);
		imgAdd2.setOnClickListener(this);
		imgAdd3.setOnClickListener(this);
		imgAdd4.setOnClickListener(this);
		imgAdd5.setOnClickListener(this);
		imgAdd6.setOnClickListener(this);
		
		// A stored status of "1" disables every input and the submit button. loadparam still runs
		// below, so the locked form shows the saved values.
		if(PreferenceUtil.getString(mActivity, "contact_status", "").equals("1")){//1为认证通过
			name1.setEnabled(false);
			name2.setEnabled(false);
			name3.setEnabled(false);
			name4.setEnabled(false);
			name5.setEnabled(false);
			name6.setEnabled(false);
			
			phone1.setEnabled(false);
			phone2.setEnabled(false);
			phone3.setEnabled(false);
			phone4.setEnabled(false);
			phone5.setEnabled(false);
			phone6.setEnabled(false);
			
			imgAdd1.setEnabled(false);
			imgAdd2.setEnabled(false);
			imgAdd3.setEnabled(false);
			imgAdd4.setEnabled(false);
			imgAdd5.setEnabled(false);
			imgAdd6.setEnabled(false);
			
			spinner1.setEnabled(false);
			spinner2.setEnabled(false);
			
			commit.setEnabled(false);
		}
		// Called last because the response callback writes into the widgets bound above.
		loadparam();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_phone_1:
			getContact(1);
			break;
		case R.id.img_phone_2:
			getContact(2);
			break;
		case R.id.img_phone_3:
			getContact(3);
			break;
		case R.id.img_phone_4:
			getContact(4);
			break;
		case R.id.img_phone_5:
			getContact(5);
			break;
		case R.id.img_phone_6:
			getContact(6);
			break;

		case R.id.bt_commit:
			commit();
			break;
		}
	}

	/**
	 * 获取手机联系人
	 */
	private void getContact(int index) {
		// Saved in the field because the picked contact arrives later in a separate callback that
		// has no row parameter.
		this.index = index;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		// 100 is the request code that onActivityResult matches.
		mActivity.startActivityForResult(intent, 100);// 100请求码，判断返回
	}

	/**
	 * 获取成功后的回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK and codes other than 100 go to super. For code 100, a missing
		// intent or URI returns without calling super, while a handled pick breaks out of the
		// switch and still reaches super at the end.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 100:
				if (data != null) {
					Uri contactData = data.getData();
					if (contactData != null) {
						Cursor cursor = mActivity.getContentResolver().query(
								contactData, null, null, null, null);
						// A null cursor (no contacts provider) leaves the row as it was.
						if (cursor != null && cursor.moveToFirst()) {
							String hasPhone = cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
							String id = cursor.getString(cursor
									.getColumnIndex(ContactsContract.Contacts._ID));
							// HAS_PHONE_NUMBER is "1" when the contact has at least one number.
							// Any other value skips the phone query.
							if (hasPhone
									.equalsIgnoreCase("1")) {
								hasPhone = "true";
							} else {
								hasPhone = "false";
							}
							if (Boolean.parseBoolean(hasPhone)) {
								Cursor phones = mActivity
										.getContentResolver()
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ " = ?", new String[] { id },
												null);
								// Each number of the contact overwrites the same row, so the last
								// row the cursor returns is the one shown; a contact with numbers
								// A then B leaves B in the field.
								while (phones.moveToNext()) {
									// The name comes from the outer contact cursor, so it is the
									// same on every pass.
									String name = cursor
											.getString(cursor
													.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
									String phoneNumber = phones.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									// Switches on the field saved by getContact, not on a
									// parameter; a value outside 1 to 6 leaves the form unchanged.
									switch (index) {
									case 1:
										name1.setText(name);
										phone1.setText(phoneNumber);
										break;
									case 2:
										name2.setText(name);
										phone2.setText(phoneNumber);
										break;
									case 3:
										name3.setText(name);
										phone3.setText(phoneNumber);
										break;
									case 4:
										name4.setText(name);
										phone4.setText(phoneNumber);
										break;
									case 5:
										name5.setText(name);
										phone5.setText(phoneNumber);
										break;
									case 6:
										name6.setText(name);
										phone6.setText(phoneNumber);
										break;
									}
								}
								phones.close();
							}
						}
						if (cursor != null) {
							cursor.close();
						}
						// Leaves the switch and falls through to super.onActivityResult; the
						// return below runs only when the intent or its URI was null.
						break;
					}
				}
				return;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 加载参数
	private void loadparam() {
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		// With no queue, nothing is requested and the fields keep their current content.
		if (queue != null) {
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getContactinfo(uid);
			Listener<String> listener = new Listener<String>() {
				@Override
				public void onResponse(String response) {
					mActivity.hideProgressBar();
					if (response != null) {
						EntityContactlist contactList = ParseJson
								.json2Object(response.toString(),
										EntityContactlist.class);
						if (contactList == null) {
							Toast.makeText(getActivity(), "解析为null",
									Toast.LENGTH_LONG).show();
						} else {
							// Server fields numbered 2 to 7 map to rows 1 to 6. Relations are
							// 1-based, so relation2 "3" selects spinner position 2.
							if (contactList.code == 1) {
								EntityContactInfo info = contactList.list;
								name1.setText(info.linkman2);
								name2.setText(info.linkman3);
								name3.setText(info.linkman4);
								name4.setText(info.linkman5);
								name5.setText(info.linkman6);
								name6.setText(info.linkman7);
								phone1.setText(info.phone2);
								phone2.setText(info.phone3);
								phone3.setText(info.phone4);
								phone4.setText(info.phone5);
								phone5.setText(info.phone6);
								phone6.setText(info.phone7);
								spinner1.setSelection(Integer.parseInt(info.relation2)-1);
								spinner2.setSelection(Integer.parseInt(info.relation3)-1);
							}
							// Any non-empty server message is shown whatever the code, including
							// after a successful load.
							if (contactList.msg != null&&contactList.msg.length()>0) {
								Toast.makeText(getActivity(), contactList.msg,Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(getActivity(), "返回结果为null",
								Toast.LENGTH_LONG).show();
					}
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mActivity.hideProgressBar();
					Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
				}
			};
			StringRequest request = new StringRequest(Method.GET, url, listener,
					errorListener);
			queue.add(request);
			queue.start();
		}
	}

	/**
	 * 点击提交
	 */
	private void commit() {
		final String sName1 = name1.getText().toString().trim();
		final String sName2 = name2.getText().toString().trim();
		final String sName3 = name3.getText().toString().trim();
		final String sName4 = name4.getText().toString().trim();
		final String sName5 = name5.getText().toString().trim();
		final String sName6 = name6.getText().toString().trim();

		final String sPhone1 = phone1.getText().toString().trim();
		final String sPhone2 = phone2.getText().toString().trim();
		final String sPhone3 = phone3.getText().toString().trim();
		final String sPhone4 = phone4.getText().toString().trim();
		final String sPhone5 = phone5.getText().toString().trim();
		final String sPhone6 = phone6.getText().toString().trim();

		// Every field is checked after trimming, so a name or phone of only spaces counts as empty
		// and blocks the submit.
		if (sName1.length() < 1 || sPhone1.length() < 1 || sName2.length() < 1
				|| sPhone2.length() < 1 || sName3.length() < 1
				|| sPhone3.length() < 1 || sName4.length() < 1
				|| sPhone4.length() < 1 || sName5.length() < 1
				|| sPhone5.length() < 1 || sName6.length() < 1
				|| sPhone6.length() < 1) {
			CommonUtil.showDialog(mActivity, "您需要填写全部的联系人名称还有电话");
			return;
		}

		// 每次提交重新检查重复号码
		phones.clear();
		// The checks short-circuit at the first repeat. For "a", "b", "a" the third call finds "a"
		// already in the list and returns true. Matching is exact text, so numbers that differ
		// only in inner spaces or a prefix are not treated as repeats.
		if (checkPhone(sPhone1) || checkPhone(sPhone2) || checkPhone(sPhone3)||checkPhone(sPhone4)
				||checkPhone(sPhone5)||checkPhone(sPhone6)) {
			CommonUtil.showDialog(mActivity, "不能选择重复的电话号码");
			return;
		}

		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null) {
			// Final so the anonymous request below can read it in getParams.
			final String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getCertifyContact();
			Listener<String> listener = new Listener<String>() {
				@Override
				public void onResponse(String response) {
					BaseEntity result = ParseJson.json2Object(response,
							BaseEntity.class);
					if(result==null){
						HttpUtil.showErrorParseDialog(mActivity);
					}else{
						// The server message is shown for every parsed reply. Only code 1 sets the
						// global contact-certified flag and closes this screen.
						CommonUtil.showDialog(mActivity, result.msg);
						if(result.code==1){
							Constant.CERTIFY_CONTACT=true;
							back();
						}
					}
				}
			};
			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					HttpUtil.showErrorResponseDialog(mActivity, error);
				}
			};
			StringRequest request = new StringRequest(Method.POST, url, listener,
					errorListener){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String,String>map = new HashMap<String, String>();
					map.put("uid", uid);
					// Fixed operation name that the server receives with every submit.
					map.put("type", "new_add_contacts");
					map.put("linkman2", getGBKString(sName1));
					// Position plus one gives the 1-based relation, the reverse of the minus one
					// in loadparam; position 0 is sent as "1".
					map.put("relation2", getGBKString(spinner1.getSelectedItemPosition()+1+""));
					map.put("phone2", getGBKString(sPhone1));
					map.put("linkman3", getGBKString(sName2));
					map.put("relation3", getGBKString(spinner2.getSelectedItemPosition()+1+""));
					map.put("phone3", getGBKString(sPhone2));
					map.put("linkman4", getGBKString(sName3));
					map.put("phone4", getGBKString(sPhone3));
					map.put("linkman5", getGBKString(sName4));
					map.put("phone5", getGBKString(sPhone4));
					map.put("linkman6", getGBKString(sName5));
					map.put("phone6", getGBKString(sPhone5));
					map.put("linkman7", getGBKString(sName6));
					map.put("phone7", getGBKString(sPhone6));
					return map;
				}
				
				// Encodes the trimmed text as GBK and decodes it again, so characters GBK cannot
				// hold come back as replacement characters and all others stay the same. If GBK is
				// unsupported, the text is returned as passed in.
				private String getGBKString(String text){
					try{
						text = new String(text.toString().trim().getBytes("GBK"),"GBK");
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
					return text;
				}
			};
			queue.add(request);
			queue.start();
		}
	}

	/**
	 * Returns true when the number is already in the list since the last clear, and empties the
	 * list on that hit. Otherwise it records the number and returns false.
	 */
	private boolean checkPhone(String phone) {
		boolean result = false;
		if (phones.contains(phone)) {
			result = true;
			phones.clear();
		} else {
			phones.add(phone);
		}
		return result;
	}
}
