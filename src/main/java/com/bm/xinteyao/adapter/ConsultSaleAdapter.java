/*
 * Renders a feedback conversation as chat bubbles. A MessageBean of type "0" fills the user's own
 * bubble, name, date and avatar, and any other type fills the reply side. Rows are recycled
 * through a ViewHolder kept in the view tag. Avatars are loaded by Picasso, cropped to 240 by 240
 * and rounded to an oval.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.MessageBean;
import com.bm.xinteyao.utils.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConsultSaleAdapter extends BaseAdapter {

	private List<MessageBean> data;
	private LayoutInflater mInflater;
	private Context context;

	public ConsultSaleAdapter(Context mContext, List<MessageBean> data) {
		this.data = data;
		this.context = mContext;
		// Created once from the constructor's context and reused for every inflation.
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null data list gives zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its ten child views cached only when no recycled view is
		// passed in; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_feedback, null);
			holder = new ViewHolder();
			holder.rl_send_content = (LinearLayout) convertView
					.findViewById(R.id.rl_send_content);
			holder.tv_send_content = (TextView) convertView
					.findViewById(R.id.tv_send_content);
			holder.rl_reply_content = (LinearLayout) convertView
					.findViewById(R.id.rl_reply_content);
			holder.tv_reply_content = (TextView) convertView
					.findViewById(R.id.tv_reply_content);
			holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			holder.tv_client_date = (TextView) convertView
					.findViewById(R.id.tv_client_date);
			holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tv_me_date = (TextView) convertView
					.findViewById(R.id.tv_me_date);
			holder.im_client = (ImageView) convertView
					.findViewById(R.id.im_client);
			holder.iv_me = (ImageView) convertView.findViewById(R.id.iv_me);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// type "0" is a message sent by the user, anything else is a reply
		if ("0".equals(data.get(position).type)) {
			holder.tv_send_content.setText(data.get(position).content);
			// Both branches set visibility on both bubble containers, because a recycled row may
			// last have shown the other kind of message.
			holder.rl_send_content.setVisibility(View.VISIBLE);
			holder.rl_reply_content.setVisibility(View.GONE);
			holder.tv_1.setText(data.get(position).nickname);
			holder.tv_me_date.setText(data.get(position).createTime);

			// resize followed by centerCrop scales the image to fill 240 by 240 and crops the
			// overflow, then the oval transform rounds it.
			Picasso.with(context)
					.load("http://www.shop.example/"
							+ data.get(position).head)
					.resize(240, 240)
					.centerCrop()
					.transform(
							new RoundedTransformationBuilder().oval(true)
									.build())
					.error(R.mipmap.icon_default).into(holder.iv_me);
		} else {
			// Only the reply widgets are filled here. The user's bubble is hidden, so any stale
			// text it kept from reuse stays out of sight.
			holder.rl_send_content.setVisibility(View.GONE);
			holder.rl_reply_content.setVisibility(View.VISIBLE);
			holder.tv_reply_content.setText(data.get(position).content);
			holder.tv_2.setText(data.get(position).nickname);
			holder.tv_client_date.setText(data.get(position).createTime);
			Picasso.with(context)
					.load("http://www.shop.example/"
							+ data.get(position).head)
					.resize(240, 240)
					.centerCrop()
					.transform(
							new RoundedTransformationBuilder().oval(true)
									.build())
					.error(R.mipmap.icon_default).into(holder.im_client);
		}
		return convertView;
	}

	/**
	 * This shared field is rewritten on every getView call and refers to the holder of the row
	 * bound most recently.
	 */
	public ViewHolder holder;

	public class ViewHolder {
		LinearLayout rl_send_content;
		TextView tv_send_content;
		LinearLayout rl_reply_content;
		TextView tv_reply_content;
		TextView tv_2;
		TextView tv_client_date;
		ImageView im_client;
		ImageView iv_me;
		TextView tv_1;
		TextView tv_me_date;
	}
}
