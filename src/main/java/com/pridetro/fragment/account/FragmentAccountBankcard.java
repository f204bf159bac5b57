/*
 * Bank card screen of the account tab. When its view is first built it asks the server for the
 * user's bound card, then shows either the card details (viewInfo) or the binding form (viewSet).
 * The form loads provinces with a first city list and reloads cities whenever a province is
 * picked. It checks the branch and both card-number entries, then posts the chosen province, city
 * and bank with the branch and number. A successful post calls back(), which pops this screen off
 * the account tab's child stack.
 */
package com.pridetro.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityArea;
import com.pridetro.entity.EntityAreaList;
import com.pridetro.entity.EntityBankcard;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;
import com.pridetro.fragment.adapter.SpinnerAdapter;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的银行卡
 */
public class FragmentAccountBankcard extends BaseSubFragment implements View.OnClickListener
{
	/**
	 * Inflated once and reused, so initView and its card request run only on the first
	 * onCreateView.
	 */
	private View view;
	private Button btnCommit;
	
	/**
	 * Made visible when the server already has a card number for the user.
	 */
	private View viewInfo;
	private TextView tvBankNum;
	private TextView tvBankName;
	private TextView tvBankBranch;
	
	/**
	 * Made visible when no card is bound; holds the form whose submit button is btnCommit.
	 */
	private View viewSet;
	private EditText etBankNum;
	private EditText etBankNumConfirm;
	private EditText etBankBranch;
	private Spinner spinnerP;
	private Spinner spinnerC;
	/**
	 * Bank picker filled from the arry_banks string array; the selected position is posted, not an
	 * id from the server.
	 */
	private Spinner spinnerB;
	private SpinnerAdapter adapterP;
	private SpinnerAdapter adapterC;
	private SpinnerAdapter adapterB;
	/**
	 * Province list from the last province response; adapterP's names are built from it in the
	 * same order, so a spinner position indexes it directly.
	 */
	private List<EntityArea> pList;
	/**
	 * City list: the province response assigns it, and each city response clears and refills it in
	 * place, keeping it in step with adapterC.
	 */
	private List<EntityArea> cList;
	
	/**
	 * Last parsed card-info response; null until requestBankinfo answers or when parsing yields
	 * nothing.
	 */
	private EntityBankcard card;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	System.out.println("dzb account detail onCreate");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Marks the account tab as off its root, so FragmentAccount.back() pops this screen
    	// instead of returning false.
    	FragmentAccount.getInstance().isRoot = false;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	System.out.println("dzb account home onCreateView");
    	if (view == null)
    	{
    		view = inflater.inflate(R.layout.fragment_account_bankcard, container, false);
    		initView();
    	}
    	else
    	{
    		// The reused view keeps what was already entered and shown; it is only detached so it
    		// can be attached again.
    		removeFromParent(view);
    	}
		return view;
	}
    
    @Override
    public void initTitle()
    {
    	// Without a BaseActivity host the title bar is left untouched.
    	if (mActivity == null)
    	{
    		System.out.println("Fragment activity is null");
    	}
    	else
    	{
    		mActivity.setTitle("我的银行卡");
    		mActivity.setLeftIsBack();
    		// The title bar's left button goes through the same back() as the hardware back press.
    		mActivity.setOnLeftClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					System.out.println("dzb account detail back");
					back();
				}
    		});
    		mActivity.setRightVisibility(View.INVISIBLE);
    	}
    }
    
    /************************************* 功能 *******************************************/
    
    /**
     * 初始化
     */
    private void initView()
    {
    	/** 信息页控件 */
    	viewInfo = view.findViewById(R.id.view_info);
    	// Info-page widgets are looked up in the whole layout, and form widgets in viewSet.
    	tvBankNum = (TextView)view.findViewById(R.id.tv_bank_account);
    	tvBankName = (TextView)view.findViewById(R.id.tv_bank_name);
    	tvBankBranch = (TextView)view.findViewById(R.id.tv_bank_branch);
    	
    	/** 设置页控件 */
    	viewSet = view.findViewById(R.id.view_set);
    	
    	etBankBranch = (EditText)viewSet.findViewById(R.id.et_bank_branch);
    	etBankNum = (EditText)viewSet.findViewById(R.id.et_card_num);
    	etBankNumConfirm = (EditText)viewSet.findViewById(R.id.et_card_num_confirm);
    	spinnerP = (Spinner)viewSet.findViewById(R.id.spinner_p);
    	spinnerC = (Spinner)viewSet.findViewById(R.id.spinner_c);
    	spinnerB = (Spinner)viewSet.findViewById(R.id.spinner_b);
        
    	adapterP = new SpinnerAdapter(mActivity);
    	adapterC = new SpinnerAdapter(mActivity);
    	adapterB = new SpinnerAdapter(mActivity);
    	
    	// Only the bank list is fixed; the province and city adapters start empty and are filled
    	// by the area requests.
    	adapterB.setData(getResources().getStringArray(R.array.arry_banks));
    	
    	spinnerP.setAdapter(adapterP);
    	spinnerC.setAdapter(adapterC);
    	spinnerB.setAdapter(adapterB);
    	
    	spinnerP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Indexing pList with the spinner position assumes adapterP was filled from this
				// same list.
				if (pList != null && pList.get(position) != null)
				{
					// 清空市数据并通知刷新
					if (cList != null)
					{
						cList.clear();
						adapterC.notifyDataSetChanged();
					}
					requestCitys(pList.get(position).id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	
    	btnCommit = (Button)viewSet.findViewById(R.id.btn_commit);
    	btnCommit.setOnClickListener(this);
    	
    	/** 网络请求并根据返回值展示相应视图 */
    	requestBankinfo();
    }
    
    @Override
	public void onClick(View v)
    {
    	switch (v.getId()) 
    	{
    	case R.id.btn_commit:
			// Input is trimmed, so only spaces counts as empty. Checks run in order and only the
			// first failing one is reported.
			String bankBranch = etBankBranch.getText().toString().trim();
			String bankAcc1 = etBankNum.getText().toString().trim();
			String bankAcc2 = etBankNumConfirm.getText().toString().trim();
			if ("".equals(bankBranch))
			{
				etBankBranch.setError("请填写开户支行");
			}
			else if ("".equals(bankAcc1))
			{
				etBankNum.setError("请输入银行卡号");
			}
			else if ("".equals(bankAcc2))
			{
				etBankNumConfirm.setError("请再次输入银行卡号");
			}
			else if (!bankAcc1.equals(bankAcc2))
			{
				// The two numbers must match exactly after trimming; for example, 6222 and 6223
				// show this dialog and nothing is sent.
				CommonUtil.showDialog(mActivity, "银行卡号不一致，请核实后重试");
			}
			else
			{
				// Ids stay empty strings when the area lists are null or empty, and are posted
				// that way.
				String pId = "";
				if (pList != null && pList.size() > 0)
				{
					pId = pList.get(spinnerP.getSelectedItemPosition()).id;
				}
				String cId = "";
				if (cList != null && cList.size() > 0)
				{
					cId = cList.get(spinnerC.getSelectedItemPosition()).id;
				}
				// The bank id is the 1-based spinner position: the third entry, position 2, is
				// sent as "3".
				String bId = ""+(spinnerB.getSelectedItemPosition() + 1);
				commitBankinfo(pId, cId, bId, bankBranch, bankAcc1);
			}
			break;

		default:
			break;
		}
    }
    
    /**
     * Showing the form is what starts the province request, so areas load only when no card is
     * bound.
     */
    private void showBankSetView()
    {
    	viewSet.setVisibility(View.VISIBLE);
    	requestProvinces();
    }
    
    /**
     * Card fields are copied as returned; a null card leaves the labels as the layout defines
     * them.
     */
    private void showBankInfoView()
    {
    	viewInfo.setVisibility(View.VISIBLE);
    	if (card != null)
    	{
    		tvBankNum.setText(card.cardNumber);
    		tvBankName.setText(card.bankName);
    		tvBankBranch.setText(card.bankBranch);
    	}
    }
    
    /************************************** 网络请求 *********************************/
    /**
     * 请求绑定的银行卡信息
     */
    private void requestBankinfo()
    {
    	// When HttpUtil returns no queue, nothing is requested and neither view is switched on
    	// here.
    	RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null)
		{
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getBankInfoUrl(uid);
			Request<String> request = new StringRequest(Request.Method.GET, url, 
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							mActivity.hideProgressBar();
							card = ParseJson.json2Object(response, EntityBankcard.class);
							// A null card, a null number and an empty number all count as no bound
							// card and lead to the form.
							if (card == null || card.cardNumber == null || card.cardNumber.length() < 1)
							{
								showBankSetView();
							}
							else
							{
								showBankInfoView();
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							HttpUtil.showErrorResponseDialog(mActivity, error);
						}
					});
			queue.add(request);
			queue.start();
		}
    }
    
    /**
     * 提交
     * @param pId
     * @param cId
     * @param bId
     * @param branch
     * @param cardNum
     */
    private void commitBankinfo(final String pId, final String cId, final String bId, final String branch, final String cardNum)
    {
    	RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null)
		{
			String url = HttpUrls.getBankSetUrl();
			Request<String> request = new StringRequest(Request.Method.POST, url, 
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							// The screen goes back only when HttpUtil.handleBaseResponse accepts
							// the response; otherwise the form stays on screen.
							if (HttpUtil.handleBaseResponse(mActivity, response))
							{
								back();
								return;
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							HttpUtil.showErrorResponseDialog(mActivity, error);
						}
					}){
						// Encodes the text to GBK bytes and decodes them back as GBK; if the
						// charset is unsupported, the input is returned as given.
						private String gbkString(String str)
						{
					    	String result = str;
					    	try 
					    	{
					    		// 转换编码为GBK
								result = new String(str.getBytes("GBK"),"GBK");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
					    	
					    	return result;
						}
						
						// Volley form-encodes this map as the POST body. Branch and card number
						// pass through gbkString, and the three ids are sent as onClick chose
						// them.
						@Override
						protected Map<String, String> getParams() throws AuthFailureError 
						{
							Map<String, String> params = new HashMap<String, String>();
							params.put("uid", MyApplication.getUid(mActivity));
							params.put("type", "add_usersbank");
							params.put("branch", gbkString(branch));
							params.put("acc_num", gbkString(cardNum));
							params.put("province", pId);
							params.put("city", cId);
							params.put("bank", bId);
							
							return params;
						}
			};
			queue.add(request);
			queue.start();
		}
    }
    
    /**
	 * 请求所有省
	 */
	private void requestProvinces()
	{
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null)
		{
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getAreas(uid, "1");
			Request<String> request = new StringRequest(
					Request.Method.GET, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mActivity.hideProgressBar();
							// One successful response fills both spinners: the province list and
							// the city list that comes with it.
							if (response != null) {
								EntityAreaList areaList = ParseJson.json2Object(
										response.toString(), EntityAreaList.class);
								// A null parse result, a code other than 1 or a null body each
								// show a message and leave both spinners and lists unchanged.
								if (areaList == null) {
									Toast.makeText(getActivity(),
											"解析为null", Toast.LENGTH_LONG).show();
								} else if (areaList.code != 1) {// 服务器返回失败
									CommonUtil.showDialog(mActivity,
											areaList.msg);
								} else { // 数据获取成功
									// pList and cList take the parsed lists themselves, so
									// positions chosen later index the same lists the adapter
									// names were copied from.
									pList = areaList.plist;
									ArrayList<String> pData = new ArrayList<String>();
									if (pList != null) {
										for (EntityArea area : pList) {
											pData.add(area.name);
										}
									}
									// A null list gives an empty adapter rather than an error.
									adapterP.setData(pData);
									cList = areaList.clist;
									ArrayList<String> cData = new ArrayList<String>();
									if (cList != null) {
										for (EntityArea area : cList) {
											cData.add(area.name);
										}
									}
									adapterC.setData(cData);
								}
							} else {
								Toast.makeText(getActivity(), "返回结果为null",
										Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mActivity.hideProgressBar();
							Toast.makeText(getActivity(), error.toString(),
									Toast.LENGTH_LONG).show();
						}
					});
			queue.add(request);
			queue.start();
		}
	}
	
	/**
	 * 请求某个省下的市数据
	 * @param pid 省id
	 */
	private void requestCitys(String pid){
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null)
		{
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getCitys(uid, pid);
			Request<String> request = new StringRequest(
					Request.Method.GET, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mActivity.hideProgressBar();
							if (response != null) {
								EntityAreaList areaList = ParseJson.json2Object(
										response.toString(), EntityAreaList.class);
								if (areaList == null) {
									Toast.makeText(getActivity(),
											"解析为null", Toast.LENGTH_LONG).show();
								} else if (areaList.code != 1) {// 服务器返回失败
									Toast.makeText(getActivity(), areaList.msg, Toast.LENGTH_LONG).show();
								} else { // 数据获取成功
									// The field keeps a single list object, created here only if
									// no province response has set it yet.
									if(cList == null){
										cList = new ArrayList<EntityArea>();
									}
									cList.clear();
									// A success with no city list leaves cList empty and the city
									// spinner with no entries.
									if (areaList.clist != null) {
										cList.addAll(areaList.clist);
									}
									ArrayList<String> cData = new ArrayList<String>();
									if (cList != null) {
										for (EntityArea area : cList) {
											cData.add(area.name);
										}
									}
									adapterC.setData(cData);
								}
							} else {
								Toast.makeText(getActivity(), "返回结果为null",
										Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure cList stays as the province change left it, so a submit
							// sends an empty city id.
							mActivity.hideProgressBar();
							Toast.makeText(getActivity(), error.toString(),
									Toast.LENGTH_LONG).show();
						}
					});
			queue.add(request);
			queue.start();
		}
	}
}
