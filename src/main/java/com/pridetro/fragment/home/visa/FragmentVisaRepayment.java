/*
 * Lists the user's borrows that are being repaid and lets the user repay one. onResume calls
 * refreshView, which fetches the list over Volley and either fills list for MyAdapter or shows the
 * empty view with a message. Tapping a row opens a confirmation dialog. Confirming calls repay
 * with that row's position, and a success response removes the row locally. The list field is
 * shared state: refreshView replaces it, repay shrinks it and the adapter reads it.
 */
package com.pridetro.fragment.home.visa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.BaseEntity;
import com.pridetro.entity.EntityRepaymentBorrow;
import com.pridetro.entity.EntityRepaymentBorrowList;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ParseJson;

import java.util.List;

import org.json.JSONObject;

public class FragmentVisaRepayment extends BaseSubFragment {

	private View view;
	private View emptyview;
	private TextView emptytextview;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Null until the first successful fetch; MyAdapter's getCount treats null as zero rows.
	 */
	private List<EntityRepaymentBorrow> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached view, with its adapter and click listener, is detached from
		// its old parent and returned, so initView runs only once per view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_listview, container,
					false);
			initView();
		} else
			removeFromParent(view);
		return view;
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("还款中的借款");
		mActivity.setLeftIcon(R.drawable.icon_back);
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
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
		// The list is fetched again on every resume, not only when the view is first created.
		refreshView();
	}

	private void initView() {
		emptyview = view.findViewById(R.id.empty_bigview);
		emptytextview = (TextView) view.findViewById(R.id.empty_view);
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The positive button calls repay for the tapped position. The negative button
				// only dismisses the dialog and leaves the list unchanged.
				new AlertDialog.Builder(getActivity()).setMessage("您确定要还款么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						repay(position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
					} }).show();
			}
			
		});
	}

	/**
	 * Does nothing when HttpUtil returns no queue. The URL is built from the user id plus the
	 * row's id and nid, read from list at the moment repay runs.
	 */
	private void repay(final int position) {
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null) {
			EntityRepaymentBorrow item = list.get(position);
			String url = HttpUrls.getRepayUrl(MyApplication.getUid(mActivity), item.id, item.nid);
			StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The raw response body is printed to standard output before it is parsed.
					mActivity.hideProgressBar();System.out.println(response);
					BaseEntity result = ParseJson.json2Object(response, BaseEntity.class);
					// A parse failure or any code other than 1 only shows a dialog. Code 1 shows
					// the server message, removes the row at position and redraws, without
					// fetching the list again.
					if (result == null)
						CommonUtil.showDialog(mActivity, "解析出错");
					else if (result.code != 1)
						CommonUtil.showDialog(mActivity, result.msg);
					else {
						CommonUtil.showDialog(mActivity, result.msg);
						list.remove(position);
						adapter.notifyDataSetChanged();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mActivity.hideProgressBar();
					// Network and HTTP failures are shown as the VolleyError's text.
					CommonUtil.showDialog(mActivity, error.toString());
				}
			});
			queue.add(request);
			queue.start();
		}
	}
	
	/**
	 * Each response ends in one of two UI states: the list visible with rows, or the empty view
	 * with a message. A failed request, a null response or a parse failure shows "数据格式错误". A code
	 * other than 1 shows the server's msg. A successful empty list shows "暂无数据".
	 */
	public void refreshView() {
		RequestQueue queue = HttpUtil.getRequestQueue(mActivity);
		if (queue != null) {
			String uid = MyApplication.getUid(mActivity);
			String url = HttpUrls.getAccountBorrowHuankuanzhong(uid);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							mActivity.hideProgressBar();
							if (response != null) {
								// The JSONObject is turned back into a string so ParseJson can map
								// it onto EntityRepaymentBorrowList.
								EntityRepaymentBorrowList result = ParseJson.json2Object(response.toString(), EntityRepaymentBorrowList.class);
								if (result == null) {//数据格式错误
									emptyview.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptytextview.setText("数据格式错误");
								} else if (result.code != 1) {
									emptyview.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptytextview.setText(result.msg);
								} else {
									list = result.list;
									// On success with an empty or null list the empty view is
									// shown instead of the list.
									if (list != null && list.size() > 0) {
										emptyview.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
										adapter.notifyDataSetChanged();
									} else {
										emptyview.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptytextview.setText("暂无数据");
										// Notifying here too makes the adapter drop rows left from
										// the previous list when the new one is empty or null.
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								emptyview.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								emptytextview.setText("数据格式错误");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mActivity.hideProgressBar();
							emptyview.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							emptytextview.setText("数据格式错误");
						}
					});
			queue.add(request);
			queue.start();
		}
	}

	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.listview_item_jiekuan_1, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.money = (TextView) convertView.findViewById(R.id.tv_total);
				holder.yuqi = (TextView) convertView.findViewById(R.id.tv_latadays);
				holder.repayDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.qishu = (TextView) convertView.findViewById(R.id.tv_qishu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EntityRepaymentBorrow data = list.get(position);
			if (data != null) {
				String type = data.typeCode;
				String typeN = data.typeCode;
				// The icon is first set to the xin drawable and then replaced when typeCode
				// matches a pinyin code or its single-character form. An unmatched or null code
				// keeps the default.
				holder.icon.setImageResource(R.drawable.icon_xin);
				if ("qi".equals(type) || "企".equals(typeN))
					holder.icon.setImageResource(R.drawable.icon_qi);
				else if ("che".equals(type) || "车".equals(typeN))
					holder.icon.setImageResource(R.drawable.icon_che);
				else if ("ge".equals(type) || "个".equals(typeN))
					holder.icon.setImageResource(R.drawable.icon_ge);
				else if ("fang".equals(type) || "房".equals(typeN))
					holder.icon.setImageResource(R.drawable.icon_fang);
				else if ("xin".equals(type) || "信".equals(typeN))
					holder.icon.setImageResource(R.drawable.icon_xin);
				holder.name.setText(data.name);
				holder.money.setText(data.money);
				holder.yuqi.setText(data.overdueDays);
				holder.repayDate.setText(data.repayTime);
				// The period number is shown as "第N期".
				holder.qishu.setText("第"+data.period + "期");
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView money;
			TextView yuqi;
			TextView repayDate;
			TextView qishu;
		}
	}
}
