/*
 * Shows an investment summary for the current user. refreshView sends a Volley GET built from the
 * stored uid. On a success code, the parsed EntityTouziHuizong fills eight text views in one pass.
 * The host activity is captured in onCreate, the root view is inflated once and cached across view
 * re-creation, and initView binds the text views in onActivityCreated. refreshView therefore needs
 * both onCreate and onActivityCreated to have run, because its listener writes into those views
 * and hides the progress bar through the host, which must be a BaseActivity.
 */
package com.pridetro.fragment.account.touzi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.pridetro.BaseActivity;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityTouziHuizong;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import org.json.JSONObject;

/**
 * 账户中心 - 投资 - 汇总
 * 
 */
public class FragmentAccountTouzi1 extends Fragment {

	private View view;
	private Activity activity;
	/**
	 * Holds the last parsed summary. Each response overwrites it, including with null when parsing
	 * fails.
	 */
	private EntityTouziHuizong result;
	private TextView total;
	private TextView count;
	private TextView jingbiao;
	private TextView huishou;
	private TextView shouwan;
	private TextView leijiJinE;
	private TextView leijiShouyi;
	private TextView pingjun;

	public FragmentAccountTouzi1() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken through CommonUtil.getRootFragment instead of this fragment's own getActivity. It
		// serves as the Context for the request queue, the uid lookup and every toast.
		activity = CommonUtil.getRootFragment(this).getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_account_touzi_huizong,
					container, false);
		} else {
			// A cached view may still be attached to the container from an earlier onCreateView. A
			// View that has a parent cannot be added again, and Android throws
			// IllegalStateException, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * Runs from onActivityCreated, after onCreateView has set view. Until then the text view
	 * fields stay null.
	 */
	private void initView() {
		total = (TextView) view.findViewById(R.id.tv_total);
		count = (TextView) view.findViewById(R.id.tv_total_num);
		jingbiao = (TextView) view.findViewById(R.id.tv_jingbiao);
		huishou = (TextView) view.findViewById(R.id.tv_huishou);
		shouwan = (TextView) view.findViewById(R.id.tv_shouwan);
		leijiJinE = (TextView) view.findViewById(R.id.tv_leiji_jine);
		leijiShouyi = (TextView) view.findViewById(R.id.tv_leiji_shouyi);
		pingjun = (TextView) view.findViewById(R.id.tv_pingjun_shouyi);
	}

	public void refreshView() {

		RequestQueue requestQueue = HttpUtil.getRequestQueue(activity);
		if (requestQueue != null) {
			String uid = MyApplication.getUid(activity);
			String url = HttpUrls.getAccountTouziHuizong(uid);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null, new Response.Listener<JSONObject>() {

						// Volley delivers this callback on the main thread, so the views can be
						// set directly. The progress bar is hidden first so that every branch
						// below clears it.
						@Override
						public void onResponse(JSONObject result) {
							((BaseActivity)activity).hideProgressBar();
							
							if (result != null) {
								FragmentAccountTouzi1.this.result = ParseJson
										.json2Object(result.toString(),
												EntityTouziHuizong.class);
								// Only code 1 counts as success. The amounts are joined as given,
								// so tmoney 5000 with times 3 makes jingbiao read ¥5000/3标, and
								// sumoney gets 元 appended.
								if (FragmentAccountTouzi1.this.result != null
										&& FragmentAccountTouzi1.this.result.code == 1) {
									total.setText(FragmentAccountTouzi1.this.result.sumoney + "元");
									count.setText(FragmentAccountTouzi1.this.result.count);
									jingbiao.setText("¥"+ FragmentAccountTouzi1.this.result.tmoney + "/" + FragmentAccountTouzi1.this.result.times
											+ "标");
									huishou.setText("¥"+ FragmentAccountTouzi1.this.result.rmoney + "/"+ FragmentAccountTouzi1.this.result.rtimes
											+ "标");
									shouwan.setText("¥"+ FragmentAccountTouzi1.this.result.emoney + "/"+ FragmentAccountTouzi1.this.result.etimes
											+ "标");
									leijiJinE.setText("¥" + FragmentAccountTouzi1.this.result.tenderSuccessAccount);
									leijiShouyi.setText("¥" + FragmentAccountTouzi1.this.result.tenderInterest);
									pingjun.setText(FragmentAccountTouzi1.this.result.pinjunShouyi + "%");
								} else {
									// an unparseable response leaves result null
									String msg = FragmentAccountTouzi1.this.result != null
											? FragmentAccountTouzi1.this.result.msg : "数据格式错误";
									Toast.makeText(activity, "失败："+ msg,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(activity, "返回结果为null",
										Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {

						// A network or server error only hides the progress bar and toasts the
						// error text. The previously shown figures stay on screen.
						@Override
						public void onErrorResponse(VolleyError error) {
							((BaseActivity)activity).hideProgressBar();
							Toast.makeText(activity, error.toString(),
									Toast.LENGTH_SHORT).show();
						}
					});

			// start() is called right after add so that the queue handed back by HttpUtil
			// dispatches this request.
			requestQueue.add(jsonObjectRequest);
			requestQueue.start();
		}
	}

}
