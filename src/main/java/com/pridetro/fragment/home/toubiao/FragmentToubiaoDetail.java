/*
 * Shows one loan listing's details and leads to the bid screen. onCreate finds the root fragment's
 * activity, which the request callbacks use to hide the progress bar. initTitle sets the title bar
 * and calls requestData, which loads the listing named by the "nid" argument into toubiao. It then
 * picks iconId and the header colour from bType2 and fills the text views. The invest button
 * passes nid, name, iconId and two amounts to FragmentToubiaoOper, and does nothing until toubiao
 * is set.
 */
package com.pridetro.fragment.home.toubiao;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.pridetro.BaseActivity;
import com.example.pridetro.R;
import com.pridetro.entity.EntityToubiao;
import com.pridetro.entity.EntityToubiaoDetail;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import org.json.JSONObject;

public class FragmentToubiaoDetail extends BaseSubFragment{
	private View view;
	private View layoutLine1;
	private ImageView icon;
	private TextView name;
	private TextView account;
	private TextView zhuanHuaNianLiLv;
	private TextView perid;
	private TextView yiWanCheng;
	private TextView weiWanCheng;
	private TextView wanChengLv;
	private TextView award;
	private TextView useTo;
	private TextView danBaoJiGou;
	private TextView minToubiao;
	private TextView gaiShu;
	private TextView zhuangKuang;
	private TextView useTo2;
	private TextView cuoShi;
	private EntityToubiao toubiao;
	private Button btnTouzi;
	
	/**
	 * Resolved in onCreate from the root fragment and cast to BaseActivity in both callbacks to
	 * hide the progress bar.
	 */
	Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment f = CommonUtil.getRootFragment(this);
		activity = f.getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused; when reused it is detached from its old parent,
		// because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_toubiao_detail, container, false);
			initView();
		} else {
			removeFromParent(view);
		}
		return view;
	}
	

	@Override
	public void initTitle() {
		
		mActivity.setTitle("投标信息");
		
		mActivity.setLeftIcon(R.drawable.icon_back);
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
		// The right title slot is hidden, since this page has no right-hand action.
		mActivity.setRightVisibility(View.INVISIBLE);
		
		// The load is started here rather than in initView, so each call of initTitle fetches the
		// listing again while the view is inflated only once.
		requestData();
	}
	
	private void initView() {
		
		layoutLine1 = view.findViewById(R.id.layout_line_1);
		icon = (ImageView) view.findViewById(R.id.icon);
		
		name = (TextView) view.findViewById(R.id.title);
		account = (TextView) view.findViewById(R.id.money);
		zhuanHuaNianLiLv = (TextView) view.findViewById(R.id.tv_lilv);
		perid = (TextView) view.findViewById(R.id.tv_qixian);
		yiWanCheng = (TextView) view.findViewById(R.id.tv_yiwancheng);
		weiWanCheng = (TextView) view.findViewById(R.id.tv_weiwancheng);
		wanChengLv = (TextView) view.findViewById(R.id.tv_wanchenglv);
		award = (TextView) view.findViewById(R.id.tv_award);
		useTo = (TextView) view.findViewById(R.id.tv_useto);
		danBaoJiGou = (TextView) view.findViewById(R.id.tv_company);
		minToubiao = (TextView) view.findViewById(R.id.tv_zuidi);
		gaiShu = (TextView) view.findViewById(R.id.tv_gaishu);
		zhuangKuang = (TextView) view.findViewById(R.id.tv_zichan);
		useTo2 = (TextView) view.findViewById(R.id.tv_useto2);
		cuoShi = (TextView) view.findViewById(R.id.tv_cuoshi);
		btnTouzi = (Button) view.findViewById(R.id.btn_touzi);
		
		btnTouzi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 数据尚未加载成功时不跳转
				if (toubiao == null) {
					return;
				}
				
				// The bid fragment is placed in home_layout and put on the back stack, so back
				// returns to this detail page.
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				FragmentToubiaoOper fragment = new FragmentToubiaoOper();
				Bundle arguments = new Bundle();
				arguments.putString("NID", toubiao.nid);
				arguments.putString("Name", toubiao.bName);
				// iconId is whatever requestData chose; it stays -1 when bType2 matched none of
				// the known types.
				arguments.putInt("ICON_ID", iconId);
				arguments.putString("WeiWanCheng", toubiao.bAccountWait);
				arguments.putString("MinTouBiao", toubiao.bTenderAccountMin);
				fragment.setArguments(arguments);
				transaction.replace(R.id.home_layout, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		
	}
	
	/**
	 * Starts at -1 and is set only by a successful load; for "xin" the icon is set but the header
	 * keeps its layout colour.
	 */
	private int iconId = -1;
	private void requestData() {
		//建立请求队列
		RequestQueue requestQueue = HttpUtil.getRequestQueue(mActivity);
		if (requestQueue != null) {
			// getArguments() must be non-null and carry "nid". The value is final so the listener
			// can copy it into toubiao, and the bid screen later receives it under "NID".
			final String nid = getArguments().getString("nid");
			String url = HttpUrls.getTouziDetailUrl(nid);
			JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					((BaseActivity)activity).hideProgressBar();
					// An answer that arrives after the page was left is dropped.
					if (!isAdded()) {
						return;
					}
					// Failures are told apart by toast: a null response, a body that does not
					// parse, a code other than 1, or a missing listing each get their own message.
					if(response!=null){
						// The JSON object is turned back into text so ParseJson can map it onto
						// EntityToubiaoDetail.
						String jsonStr = response.toString();
						EntityToubiaoDetail result = ParseJson.json2Object(jsonStr, EntityToubiaoDetail.class);
						if(result!=null){
							if (result.code == 1) {
								//成功,填充数据
								
								toubiao = result.toubiao;
								if(toubiao!=null){
									// The nid from the arguments is stored on the listing, so the
									// invest button reads it from toubiao.
									toubiao.nid = nid;
									String type = toubiao.bType2;
									
									
									// Matching ignores case, and two spellings are accepted for
									// two of the types: "CH" and "che" both choose icon_che, and
									// "fa" and "FANG" both choose icon_fang.
									if("qi".equalsIgnoreCase(type)){
										iconId = R.drawable.icon_qi;
										layoutLine1.setBackgroundColor(getResources().getColor(R.color.color_qi));
									}else if("ge".equalsIgnoreCase(type)){
										iconId = R.drawable.icon_ge;
										layoutLine1.setBackgroundColor(getResources().getColor(R.color.color_ge));
									}else if("che".equalsIgnoreCase(type) || "ch".equalsIgnoreCase(type)){
										iconId = R.drawable.icon_che;
										layoutLine1.setBackgroundColor(getResources().getColor(R.color.color_ch));
									}else if("fang".equalsIgnoreCase(type) || "fa".equalsIgnoreCase(type)){
										iconId = R.drawable.icon_fang;
										layoutLine1.setBackgroundColor(getResources().getColor(R.color.color_fa));
									}else if("xin".equalsIgnoreCase(type)){
										iconId = R.drawable.icon_xin;
									}
									
									//头部
									icon.setImageResource(iconId);
									// Each field is shown exactly as the server sent it, with no
									// formatting.
									name.setText(toubiao.bName);
									account.setText(toubiao.lendMoney);
									zhuanHuaNianLiLv.setText(toubiao.bApr2);
									perid.setText(toubiao.bQx);
									yiWanCheng.setText(toubiao.bAccountYes);
									weiWanCheng.setText(toubiao.bAccountWait);
									wanChengLv.setText(toubiao.progress);
									award.setText(toubiao.bJl);
									useTo.setText(toubiao.bUse);
									danBaoJiGou.setText(toubiao.bDBJG);
									minToubiao.setText(toubiao.bTenderAccountMin);
									gaiShu.setText(toubiao.bJKFGS);
									zhuangKuang.setText(toubiao.bZCZK);
									useTo2.setText(toubiao.bJKYT);
									cuoShi.setText(toubiao.bFXBZCS);
									
								}else{
									Toast.makeText(activity, "数据为空", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getActivity(), "失败：code:" + result.code, Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(FragmentToubiaoDetail.this.getActivity(), "失败：parse is null", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(FragmentToubiaoDetail.this.getActivity(), "返回结果为null", Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					((BaseActivity)activity).hideProgressBar();
					// The error path drops the answer in the same way when the fragment is no
					// longer attached, after the progress bar has been hidden.
					if (!isAdded()) {
						return;
					}
					Toast.makeText(FragmentToubiaoDetail.this.getActivity(), error.toString(), Toast.LENGTH_LONG).show();
				}
			});
			requestQueue.add(request);
			// start is called after each add, so the queue is running before the request is
			// expected to be sent.
			requestQueue.start();
		}

		
	}
}
