/*
 * Shows the notice list fetched from the server and opens a tapped notice's detail page in a web
 * fragment. onCreateView builds or reuses the layout and wires up the adapter and the click
 * handler. onResume marks the parent more section as not at its root, then sends a request whose
 * callback fills the shared list field and switches between the list and the empty view. The
 * adapter and the click handler both read that same field, so the list shows no rows until a
 * response with code 1 arrives.
 */
package com.pridetro.fragment.more;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityMessage;
import com.pridetro.entity.EntityMessageList;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentMore;
import com.pridetro.fragment.FragmentWebDetail;
import com.pridetro.net.HttpUrls;
import com.pridetro.util.DateUtil;
import com.pridetro.util.ParseJson;

import java.util.List;

import org.json.JSONObject;

/**
 * @description 公告
 */
public class FragmentMoreNotice extends BaseSubFragment {
	private FragmentTransaction transaction;
	private MyAdapter adapter;
	private ListView listView;
	/**
	 * Null until the first successful response and then replaced as a whole each time; the adapter
	 * and the item click handler both index into it.
	 */
	private List<EntityMessage> list;
	/**
	 * Kept across onCreateView calls so the same inflated layout is reused when the fragment comes
	 * back from the back stack.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates the layout; later calls detach the cached view from its old
		// parent, because a view can belong to only one parent when it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_listview, container, false);
		} else {
			removeFromParent(view);
		}
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setDividerHeight(1);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				transaction = mFragmentManager.beginTransaction();
				// 网址
				String url = HttpUrls.getNoticeDetail(list.get(position).id);
				FragmentWebDetail fragment = new FragmentWebDetail(url, "公告详情", true, false);
				// The detail page replaces this fragment in more_layout, and the back-stack entry
				// lets Back return to this list.
				transaction.replace(R.id.more_layout, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentMore.getInstance().isRoot = false;
		// The request is sent from onResume, so the notices reload each time the fragment becomes
		// visible, including on return from a detail page.
		requestData();
	}

	@Override
	public void initTitle() {
		mActivity.setTitle("系统公告");
		mActivity.setLeftIsBack();
		mActivity.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
	}

	private void requestData() {
		mActivity.showProgressBar();
		// The notice request always sends this fixed uid.
		String uid = "32767";
		// 网址
		String url = HttpUrls.getNotice(uid);
		RequestQueue queue = MyApplication.getRequestQueue(getActivity());
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The progress bar is hidden first in both the success and error callbacks,
				// whatever the response holds.
				mActivity.hideProgressBar();
				if (response != null) {
					EntityMessageList result = ParseJson.json2Object(response.toString(), EntityMessageList.class);
					// Only code 1 counts as success; a body that fails to parse or carries any
					// other code shows a toast with the server's msg, or with null when nothing
					// was parsed.
					if (result != null && result.code == 1) {
						list = result.list;
						// A null or empty list hides the ListView and shows the empty view
						// instead.
						if (list != null && list.size() != 0) {
							view.findViewById(R.id.empty_view).setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						} else {
							view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(mActivity, "失败：" + (result == null ? null : result.msg), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mActivity, "返回结果为null", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mActivity.hideProgressBar();
				Toast.makeText(mActivity, error.toString(), Toast.LENGTH_SHORT).show();
			}
		});
		queue.add(jsObjRequest);
		queue.start();
	}

	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter can be set before any data arrives.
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
			ViewHolder holder;
			// A new row view stores its TextViews in a ViewHolder tag, and a recycled view reuses
			// them without calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.listview_item_message, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EntityMessage entity = list.get(position);
			if (entity != null) {
				holder.title.setText(entity.name);
				// addtime is formatted as year-month-day through DateUtil, for example 2015-03-07.
				holder.date.setText(DateUtil.getFormatDate(entity.addtime, "yyyy-MM-dd"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView date;
		}
	}
}
