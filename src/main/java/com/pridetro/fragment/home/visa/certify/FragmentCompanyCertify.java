/*
 * Shows a company certification form whose province and city come from two linked spinners, and
 * submits it to the server. onCreateView inflates the layout once, and initView wires the widgets,
 * locks them when the stored company status is "1", and loads the saved company record into the
 * text fields. initTitle then loads provinces, and choosing a province fetches that province's
 * cities. pList and cList hold the area entities behind the spinners and are shared by the
 * province listener and the response handlers. Pressing commit checks the fields and posts them,
 * with province, city and street joined into one address.
 */
package com.pridetro.fragment.home.visa.certify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.Constant;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityArea;
import com.pridetro.entity.EntityAreaList;
import com.pridetro.entity.EntityCompanyInfo;
import com.pridetro.entity.EntityCompanylist;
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

public class FragmentCompanyCertify extends BaseSubFragment implements View.OnClickListener{
	
	
	/**
	 * Inflated once and kept across onCreateView calls, so typed text and loaded lists survive
	 * when the fragment's view is rebuilt; removeFromParent detaches it from its old parent before
	 * it is returned again.
	 */
	private View view;
	
	private EditText name;
	private EditText telPre;
	private EditText tel;
	private EditText addr;
	
	/**
	 * The adapters receive plain name lists through setData, built in list order, so position i in
	 * a spinner matches index i in pList or cList.
	 */
	private SpinnerAdapter pAdapter, cAdapter;
	
	private Spinner spinnerP;
	private Spinner spinnerC;
	
	/**** 区域 */
	private List<EntityArea> pList;
	/**
	 * City entities for the chosen province: first taken from the provinces response's clist, then
	 * replaced by requestCitys.
	 */
	private List<EntityArea> cList;
	/**** 提交 */
	private Button commit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.fragment_certify_company, null);
			initView();
		} else {
			removeFromParent(view);
		}
		return view;
	}
	
	/**
	 * Reads pAdapter, which initView creates, so this needs onCreateView to have built the view
	 * first; otherwise the count check throws NullPointerException.
	 */
	@Override
	public void initTitle() {
		mActivity.setTitle("单位认证");
		mActivity.setLeftIsBack();
		mActivity.setRightVisibility(View.INVISIBLE);
		// Provinces are fetched here rather than in initView, and only while none are shown, so
		// a return to this screen keeps the chosen province with its cities.
		if (pAdapter.getCount() == 0)
			requestProvinces();
	}
	
	private void initView(){
		name = (EditText) view.findViewById(R.id.et_name);
		telPre = (EditText) view.findViewById(R.id.et_tel_pre);
		tel = (EditText) view.findViewById(R.id.et_tel);
		spinnerP = (Spinner) view.findViewById(R.id.bt_province);
		spinnerC = (Spinner) view.findViewById(R.id.bt_city);
		addr = (EditText) view.findViewById(R.id.et_addr);
		
		commit = (Button) view.findViewById(R.id.bt_commit);
		
		commit.setOnClickListener(this);
		
		pAdapter = new SpinnerAdapter(mActivity);
		cAdapter = new SpinnerAdapter(mActivity);
		
		spinnerP.setAdapter(pAdapter);
		spinnerC.setAdapter(cAdapter);
		
		spinnerP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Ignores a selection made before provinces arrived or one whose entry is null.
				// The province's id, not its name, keys the cities request.
				if (pList == null || pList.get(position) == null)
					return;
				// Old city entities are dropped first so cList never mixes two provinces while the
				// new request is in flight.
				if (cList != null) {
					cList.clear();
					cAdapter.notifyDataSetChanged();
				}
				requestCitys(pList.get(position).id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		// 已认证之后，无法编辑..
		if (PreferenceUtil.getString(mActivity, "company_status", "").equals("1")) {
			// Once the status is "1" the form is read-only: both spinners are hidden and commit is
			// disabled, but loadparam still runs below to show the saved values.
			spinnerC.setVisibility(View.GONE);
			spinnerP.setVisibility(View.GONE);
			name.setEnabled(false);
			tel.setEnabled(false);
			telPre.setEnabled(false);
			addr.setEnabled(false);
			commit.setEnabled(false);
		}
		
		loadparam();
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			commit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求 省份
	 */
	private void requestProvinces(){
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		// When HttpUtil returns no queue, nothing is sent and no message is shown.
		if(queue != null){
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getAreas(uid, "1");
			StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					mActivity.hideProgressBar();
					if (response != null) {
						EntityAreaList areaList = ParseJson.json2Object(response.toString(), EntityAreaList.class);
						// A body that does not parse gives a toast, a non-1 code shows the
						// server's msg in a dialog, and only code 1 updates the lists.
						if (areaList == null)
							Toast.makeText(getActivity(), "解析为null", Toast.LENGTH_LONG).show();
						else if (areaList.code != 1)
							CommonUtil.showDialog(mActivity, areaList.msg);
						else {
							pList = areaList.plist;
							List<String> ps = new ArrayList<String>();
							if (pList != null)
								for (EntityArea ea : pList) {
									ps.add(ea.name);
								}
							pAdapter.setData(ps);
							
							// The same response also carries a city list, which fills the city
							// spinner without a separate cities request.
							cList = areaList.clist;
							List<String> cs = new ArrayList<String>();
							if (cList != null)
								for (EntityArea ea : cList) {
									cs.add(ea.name);
								}
							cAdapter.setData(cs);
						}
					} else {
						Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
					}
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mActivity.hideProgressBar();
					Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
				}
				
			});
			queue.add(request);
			queue.start();
		}
	}
	
	private void loadparam() {
		RequestQueue queue =  HttpUtil.getRequestQueue(mActivity);
		if (queue != null) {
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getCompanyinfo(uid);
			StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					mActivity.hideProgressBar();
					if (response != null) {
						 EntityCompanylist companinfo= ParseJson.json2Object(response.toString(), EntityCompanylist.class);
						 if (companinfo == null)
								Toast.makeText(getActivity(), "解析为null", Toast.LENGTH_LONG).show();
						 else {
							 // Fields are filled only for code 1; the server's msg is toasted
							 // whenever it is non-empty, success or not, so a missing or empty msg
							 // shows nothing.
							 if (companinfo.code == 1) {
								 EntityCompanyInfo entity = companinfo.list;
								 name.setText(entity.name);
								 telPre.setText(entity.qtel);
								 tel.setText(entity.tel);
								 addr.setText(entity.address);
							 }
							
							 	
								if (companinfo.msg != null && companinfo.msg.length() > 0)
									Toast.makeText(getActivity(), companinfo.msg, Toast.LENGTH_LONG)
											.show();
						 }
					} else {
						Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
					}
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mActivity.hideProgressBar();
					Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
				}
			});
			queue.add(request);
			queue.start();
		}
	}
	
	
	/**
	 * 请求 城市
	 */
	private void requestCitys(String pid){
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if(queue != null){
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getCitys(uid, pid);
			StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					mActivity.hideProgressBar();
					if (response != null) {
						EntityAreaList areaList = ParseJson.json2Object(response.toString(), EntityAreaList.class);
						// Unlike the provinces request, a non-1 code is shown as a toast, and
						// cList is left as it was.
						if (areaList == null)
							Toast.makeText(getActivity(), "解析为null", Toast.LENGTH_LONG).show();
						else if (areaList.code != 1)
							Toast.makeText(getActivity(), areaList.msg, Toast.LENGTH_LONG).show();
						else {
							// cList is created here if the provinces response had no clist; its
							// contents are replaced, so a null clist leaves the city spinner
							// empty.
							if (cList == null)
								cList = new ArrayList<EntityArea>();
							cList.clear();
							if (areaList.clist != null)
								cList.addAll(areaList.clist);
							List<String> cs = new ArrayList<String>();
							if (cList != null)
								for (EntityArea ea : cList) {
									cs.add(ea.name);
								}
							cAdapter.setData(cs);
						}
					} else {
						Toast.makeText(getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
					}
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mActivity.hideProgressBar();
					Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
				}
				
			});
			queue.add(request);
			queue.start();
		}
	}
	
	
	/**
	 * 提交心认证信息
	 */
	private void commit(){
		final String cName = name.getText().toString().trim();
		final String tPre = telPre.getText().toString().trim();
		final String tNum = tel.getText().toString().trim();
		final String add = addr.getText().toString().trim();
		// 列表未加载时下拉框没有选中项
		final Object pItem = spinnerP.getSelectedItem();
		final Object cItem = spinnerC.getSelectedItem();
		// A missing selection becomes an empty string, which the check below rejects with the city
		// dialog.
		final String p = pItem == null ? "" : pItem.toString();
		final String c = cItem == null ? "" : cItem.toString();
		// Checks run in the order name, area code, number, address, then area, with minimum
		// lengths 2, 2, 3 and 3. Only the first failure is flagged: a one-character name sets the
		// name error and nothing after it is checked.
		if(!"".equals(cName) && cName.length() >= 2){
			if(!"".equals(tPre) && tPre.length() >= 2){
				if(!"".equals(tNum) && tNum.length() >= 3){
					if(!"".equals(add) && add.length() >= 3){
						if(!"".equals(p) && !"".equals(c)){
							// The app's queue is taken directly here, not through HttpUtil's
							// connectivity check.
							RequestQueue queue = MyApplication.getRequestQueue(mActivity);
							if (queue != null) {
								final String uid = MyApplication.getUid(mActivity);
								// Example: province "A", city "B" and street "No. 5" give "A B No.
								// 5"; the spinner parts are the selected items' toString values.
								final String address = p + " " + c + " " + add;
								String url = HttpUrls.getCertifyCompany();
								StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {

									@Override
									public void onResponse(
											String response) {
										// The dialog shows the server's msg for any parsed reply;
										// only code 1 sets the global CERTIFY_COMPANY flag and
										// closes this screen.
										BaseEntity result = ParseJson
												.json2Object(
														response,
														BaseEntity.class);
										if (result == null) {
											HttpUtil.showErrorParseDialog(mActivity);
										} else {
											CommonUtil.showDialog(mActivity, result.msg);
											if (result.code == 1) {
												Constant.CERTIFY_COMPANY = true;
												back();
											}
										}
									}
								}, new Response.ErrorListener() {
									
									@Override
									public void onErrorResponse(VolleyError error) {
										HttpUtil.showErrorResponseDialog(mActivity, error);
									}
								}) {
									@Override
									protected Map<String, String> getParams() throws AuthFailureError {
										// Volley calls getParams while building the POST body, so
										// the values come from the finals captured when commit
										// ran, not from the current field text.
										Map<String, String> map = new HashMap<String, String>();
										map.put("uid", uid);
										map.put("type", "new_add_company");
										map.put("name", cName);
										map.put("qtel", tPre);
										map.put("tel", tNum);
										
										try {
											// Encoding to GBK and decoding back gives the same
											// text for characters GBK can map, and unmappable ones
											// come back as the replacement character. If GBK is
											// unsupported, the address key is left out and the
											// other fields are still sent.
											String netAddress = new String(address.getBytes("GBK"), "GBK");
											map.put("address", netAddress);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										return map;
									}
								};
								queue.add(request);
								queue.start();
							}
						}else
							CommonUtil.showDialog(mActivity, "请选择城市");
					}else
						addr.setError("请输入正确单位地址");
				}else
					tel.setError("请输入正确单位电话");
			}else
				telPre.setError("请输入正确区号");
		}else
			name.setError("请输入正确单位名称");
	}
	
}
