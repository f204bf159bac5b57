/*
 * Shows a recommend screen with a share panel (shareview). Two of the panel's options pass the
 * recommendation to the host activity's send methods, and the imessage option opens an SMS
 * composer with prefilled text. The inflated view is cached across onCreateView calls, so its
 * listeners are attached once. onResume marks the account stack as not at its root and hides the
 * activity's bottom bar and navigation.
 */
package com.pridetro.fragment.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.pridetro.R;
import com.pridetro.fragment.BaseSubFragment;
import com.pridetro.fragment.FragmentAccount;

public class FragmentRecommend extends BaseSubFragment implements OnClickListener{
	
	private View view;
	private View shareview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and wired only on the first call; later calls detach the cached view
		// from its old parent with removeFromParent so it can be returned again.
		if(view == null) {
			view = inflater.inflate(R.layout.fragment_recommend, container, false);
			shareview = view.findViewById(R.id.shareview);
			shareview.findViewById(R.id.cancel).setOnClickListener(this);
			shareview.findViewById(R.id.wx).setOnClickListener(this);
			shareview.findViewById(R.id.wxtimeline).setOnClickListener(this);
			shareview.findViewById(R.id.imessage).setOnClickListener(this);
			
			view.findViewById(R.id.close).setOnClickListener(this);
			view.findViewById(R.id.share).setOnClickListener(this);
		}
		else {
			removeFromParent(view);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentAccount.getInstance().isRoot = false;
		mActivity.setBottomBarHiden(true);
		mActivity.setNavigationHiden(true);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.close:
			back();
			break;
		case R.id.share:
			// share only reveals the panel; cancel and each send option hide it again with GONE.
			shareview.setVisibility(View.VISIBLE);
			break;
			
		case R.id.wx:
			mActivity.sendRecommendmsgSession();
			shareview.setVisibility(View.GONE);
			break;
		case R.id.wxtimeline:
			mActivity.sendRecommendmsgTimeLine();
			shareview.setVisibility(View.GONE);
			break;
		case R.id.imessage:
			
			// An smsto: URI with no number lets the user choose a recipient, and sms_body prefills
			// the text; if no app handles the intent, startActivity throws
			// ActivityNotFoundException, which is caught here and shown as a toast instead of
			// crashing.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", "我在示例金融投资，年收益20%。现在注册就送200元，别错过了，记得把我手机号写在推荐人那里哟！手机客户端：m.lender-app.example");
			try {
				startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mActivity, "没有可发送短信的应用", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.cancel:
			shareview.setVisibility(View.GONE);
			break;
		}
	}
    
}
