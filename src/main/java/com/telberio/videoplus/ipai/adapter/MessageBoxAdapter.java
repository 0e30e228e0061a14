/*
 * Feeds a list of MessageBean items to an Android list view, one row per item. getView inflates
 * the adapter_message layout only when no recycled row is offered. It keeps that row's child views
 * in a ViewHolder stored as the row's tag, and on every call writes the item's description into
 * the row's text view. Row ids are simply the positions.
 */
package com.telberio.videoplus.ipai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telberio.videoplus.ipai.R;
import com.telberio.videoplus.ipai.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxAdapter extends BaseAdapter {
	/**
	 * Created from mContext on the first inflation and reused for every later row.
	 */
	private LayoutInflater inflater = null;
	private Context mContext = null;
	List<MessageBean> list = new ArrayList<MessageBean>();

	public MessageBoxAdapter(Context mContext, List<MessageBean> list) {
		this.mContext = mContext;
		// Keeps the caller's list reference, so later changes to that list show up in the count
		// and the rows.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		MessageBean entity = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			if (inflater == null) {
				inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = inflater.inflate(R.layout.adapter_message, null);
			holder = new ViewHolder();
			holder.msgStatusImageView = (ImageView) convertView.findViewById(R.id.msgIconImageView);
			holder.msgReplyImageView = (ImageView) convertView.findViewById(R.id.msgReplyImageView);
			holder.msgDescTextView = (TextView) convertView.findViewById(R.id.msgDescTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.msgDescTextView.setText(entity.getDescribe());
		
		return convertView;
	}

	class ViewHolder {
		TextView msgCreadDateTextView;
		ImageView msgStatusImageView;
		ImageView msgReplyImageView;
		TextView msgTitleTextView;
		TextView msgDescTextView;
	}
}
