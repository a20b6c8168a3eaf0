/*
 * Adapter for the channel subscription list, backed by the application's netChannels. Each row
 * shows the channel title and a button whose label and background follow isReserved. A click
 * toggles the subscription in the database, in the flag, and in the application's rssChannels.
 * refreshView then passes the activity an index and redraws the list.
 */
package com.velririx.android.ndnet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velririx.android.ndnet.NDNetActivity;
import com.velririx.android.ndnet.NDNetApplication;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.db.DBUtil;
import com.solderel.android.ndnet.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RSSOutlineAdapter extends BaseAdapter {
	private NDNetActivity mContext;
	private List<MainChannel> mChannel ;
	private NDNetApplication mApplication;
	
	public RSSOutlineAdapter(NDNetActivity context) {
		mContext = context;
		mApplication = (NDNetApplication)mContext.getApplicationContext();
		// mChannel points to the same list object as netChannels, so flags set through
		// mApplication.netChannels are what mChannel reads back.
		mChannel = mApplication.netChannels;
	}

	@Override
	public int getCount() {
		return null == mChannel ? 0 : mChannel.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mChannel ? null : mChannel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View container = convertView;
		if (null == container) {
			container = LayoutInflater.from(mContext).inflate(
					R.layout.rss_outline_entry, parent, false);
		}

		TextView rss_title = (TextView) container.findViewById(R.id.rss_title);
		final Button rss_button = (Button) container.findViewById(R.id.rss_button);
		// Label and background are reset on each bind because recycled rows may carry the other
		// state.
		if (mChannel.get(position).isReserved) {
			rss_button.setText("退 订");
			rss_button.setBackgroundResource(R.drawable.btn_rss_n);
		} else {
			rss_button.setText("订 阅");
			rss_button.setBackgroundResource(R.drawable.btn_rss_p);
		}
		
		rss_title.setText(mContext.convertToTitleStyle(mChannel.get(position)._pageType));
		// A new listener is attached on each bind, capturing this row's position.
		rss_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChannel.get(position).isReserved) {
					DBUtil.getInstance(mContext).deleteReservedMainChannel(mChannel.get(position).cateId);
					// Only the first rssChannels entry with the same cateId is removed.
					for (int i = 0; i < mApplication.rssChannels.size(); i++) {
						if (mChannel.get(position).cateId.equals(mApplication.rssChannels.get(i).cateId)) {
							mApplication.rssChannels.remove(i);
							break;
						}
					}
					mApplication.netChannels.get(position).isReserved = false;

					// Passing -1 tells the activity an entry was removed rather than added.
					refreshView(rss_button, "订 阅", -1);
				} else {
					MobclickAgent.onEvent(mContext, "CHANNEL_SUB_COUNT", "频道成功订阅的次数");		//订阅计数

					DBUtil.getInstance(mContext).saveReservedChannel(mChannel.get(position));
					mApplication.netChannels.get(position).isReserved = true;
					mApplication.rssChannels.add(mChannel.get(position));
					// The index of the appended entry is passed; for example, three subscriptions
					// become four and index 3 is sent.
					refreshView(rss_button, "退 订", mApplication.rssChannels.size()-1);
				}
			}
		});

		
		
		return container;
	}
	
	private void refreshView(Button rss_button,String title,int index){
		rss_button.setText(title);
		mContext.reFreshRSSData(index);
		// Rebinding all rows refreshes the buttons from the updated flags.
		notifyDataSetChanged();
	}

}
