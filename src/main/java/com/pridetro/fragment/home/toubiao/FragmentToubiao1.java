/*
 * Loads a list of EntityToubiao entries from the URL HttpUrls.getCreditListUrl builds for the
 * current uid, and shows them through an inner BaseAdapter, or shows a message view in their
 * place. onCreateView inflates and caches the layout, onActivityCreated binds the adapter and
 * click handler, and refreshView later fills the shared list field from a Volley GET. Both the
 * response handlers and the adapter read that one list field. A click by a logged-in user opens
 * FragmentToubiaoDetail in the root fragment's home_layout, passing the clicked entry's nid.
 */
package com.pridetro.fragment.home.toubiao;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.pridetro.BaseActivity;
import com.example.pridetro.MyApplication;
import com.example.pridetro.R;
import com.pridetro.entity.EntityToubiao;
import com.pridetro.entity.EntityToubiaoList;
import com.pridetro.fragment.SubFragment;
import com.pridetro.net.HttpUrls;
import com.pridetro.net.HttpUtil;
import com.pridetro.util.CommonUtil;
import com.pridetro.util.ImageUtil;
import com.pridetro.util.ParseJson;

import java.util.List;

import org.json.JSONObject;

/**
 * 信用类借款列表
 *
 */
public class FragmentToubiao1 extends SubFragment {

	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Null until the first successful response, which getCount treats as zero rows. Each code-1
	 * reply replaces the whole field, and the adapter and click handler index into it by position.
	 */
	private List<EntityToubiao> list;
	/**
	 * Cached for the life of this fragment instance, so the layout and the two empty-view
	 * references are created only once, however often the view is re-created.
	 */
	private View view;
	private Activity activity;
	private TextView emptytextview;
	private View emptyview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Activity comes from the fragment that CommonUtil.getRootFragment returns for this
		// one. refreshView uses it for the queue and the uid, and its handlers use it for
		// hideProgressBar.
		activity = CommonUtil.getRootFragment(this).getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_listview, container,
					false);
			emptyview = view.findViewById(R.id.empty_bigview);
			emptytextview = (TextView) view.findViewById(R.id.empty_view);
		} else {
			// A View can have only one parent, and adding one that still has a parent throws
			// IllegalStateException, so the cached view is detached from its last container before
			// it is returned again.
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

	private void initView() {

		// This runs on every onActivityCreated, so a reused cached view still gets a fresh adapter
		// and click listener.
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A click from a user who is not logged in does nothing.
				if (MyApplication.hasLogin(getActivity())) {
					// The detail replaces whatever the root fragment's child manager holds in
					// home_layout. Because it is added to the back stack, Back returns to this
					// list.
					FragmentManager mFragmentManager = CommonUtil
							.getRootFragment(FragmentToubiao1.this)
							.getChildFragmentManager();
					FragmentTransaction transaction = mFragmentManager
							.beginTransaction();
					FragmentToubiaoDetail detail = new FragmentToubiaoDetail();
					Bundle bundle = new Bundle();
					// Positions match the adapter rows, which are built from this same list field.
					bundle.putSerializable("nid", list.get(position).nid);
					detail.setArguments(bundle);
					transaction.replace(R.id.home_layout, detail);
					transaction.addToBackStack(null);
					transaction.commit();
				}
			}
		});

	}

	/**
	 * This sends one GET, and the screen is updated only when the reply or error arrives; if
	 * HttpUtil gives no queue, nothing happens. The handlers use listView, adapter and the empty
	 * views, so this must run after initView, and the host must be a BaseActivity for the
	 * hideProgressBar cast.
	 */
	public void refreshView() {
		RequestQueue mQueue = HttpUtil.getRequestQueue(activity);
		if (mQueue != null) {
			String uid = MyApplication.getUid(activity);
			String url = HttpUrls.getCreditListUrl(uid);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Method.GET, url, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							((BaseActivity) activity).hideProgressBar();
							// There are five outcomes: a null reply or a Volley error shows the
							// request-failure text, an unparseable body shows the format-error
							// text, a code other than 1 shows the server's msg, and code 1 shows
							// either the list or the no-data text.
							if (response != null) {
								EntityToubiaoList result = ParseJson
										.json2Object(response.toString(),
												EntityToubiaoList.class);

								if (result == null) {
									emptyview.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptytextview.setText("数据格式错误");
								} else {
									// Only code 1 counts as success. For example, code 0 puts
									// result.msg in the empty view and hides the list, and the
									// list field keeps its earlier value.
									if (result.code != 1) {
										emptyview.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptytextview.setText(result.msg);
									} else {
										// An empty or missing list shows the empty view; the
										// adapter is told of the new list either way.
										list = result.list;

										// With three entries the list shows and getCount reports
										// 3. An empty list still replaces the field, so getCount
										// drops to 0.
										if (list != null && list.size() > 0) {
											emptyview
													.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
											adapter.notifyDataSetChanged();
										} else {
											emptyview.setVisibility(View.VISIBLE);
											listView.setVisibility(View.GONE);
											emptytextview.setText("暂无数据");
											adapter.notifyDataSetChanged();
										}
									}
								}
							} else {
								emptyview.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								emptytextview.setText("请求失败");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network or HTTP failures end here.
							((BaseActivity) activity).hideProgressBar();
							emptyview.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							emptytextview.setText("请求失败");
						}
					});
			mQueue.add(jsonObjectRequest);
			mQueue.start();
		}
	}

	/**
	 * It reads the enclosing fragment's list field directly, so new data reaches the rows by
	 * replacing that field and calling notifyDataSetChanged.
	 */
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
			// Ids are positions, so they are not stable from one refresh to the next.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up once per inflated row, and the holder is stored in the
			// view's tag so that recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.listview_item_toubiao, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.toubiao = (ImageView) convertView
						.findViewById(R.id.icon_toubiao);
				holder.account = (TextView) convertView
						.findViewById(R.id.money);
				holder.rate = (TextView) convertView.findViewById(R.id.tv_lilv);
				holder.qixian = (TextView) convertView.findViewById(R.id.time);
				holder.award = (TextView) convertView
						.findViewById(R.id.tv_jiangli);
				holder.useto = (TextView) convertView.findViewById(R.id.useto);
				holder.jindu = (TextView) convertView.findViewById(R.id.tv_jindu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EntityToubiao entityToubiao = list.get(position);
			// When the entry is non-null, every text field and the icon are overwritten, so
			// nothing from the row's earlier entry remains.
			if (entityToubiao != null) {
				holder.account.setText(entityToubiao.lendMoney);
				holder.rate.setText(entityToubiao.rate);
				holder.qixian.setText(entityToubiao.borrowPeriod);
				holder.award.setText(entityToubiao.reward);
				holder.useto.setText(entityToubiao.usedTo);
				holder.jindu.setText(entityToubiao.progress);
				holder.icon.setImageResource(ImageUtil.getIconByType(entityToubiao.type));
			}
			return convertView;
		}

		/**
		 * This holds one row's child views and is reused whenever ListView passes that row back as
		 * convertView.
		 */
		class ViewHolder {
			ImageView icon;
			ImageView toubiao;
			TextView account;
			TextView rate;
			TextView qixian;
			TextView award;
			TextView useto;
			TextView jindu;
		}
	}
}
