/*
 * Shows contacts (Hero entries) in a list, each row with a letter header, the nickname and an
 * avatar loaded through Picasso from the shop server. Rows are recycled through a ViewHolder kept
 * in the view tag. Each entry's letter is compared with the previous entry's, so the list must be
 * ordered by first letter for the headers to group correctly.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.List;

public class AddressBookAdapter extends BaseAdapter {

	private Context context;
	private List<Hero> heros;

	/**
	 * Caches the three child views of an item_book row, so recycled rows skip repeated
	 * findViewById lookups.
	 */
	public class ViewHolder {
		TextView letterTV;
		TextView nameTv;
		ImageView iv_head;
	}

	public AddressBookAdapter(Context _context, List<Hero> _list) {
		context = _context;
		heros = _list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty and gives zero rows instead of throwing.
		return heros == null ? 0 : heros.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_book, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.letterTV = (TextView) convertView.findViewById(R.id.item_letter);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		Hero hero = heros.get(position);

		viewHolder.letterTV.setText("" + hero.getFirstLetter());
		viewHolder.nameTv.setText(hero.nickname);
		PicassoFactory.createPicasso(context)
				.load("http://www.shop.example/" + hero.head)
				.placeholder(R.mipmap.icon_default)
				.error(R.mipmap.icon_default).into(viewHolder.iv_head);
		// only the first entry of each letter group shows the letter header
		if (position != 0 && hero.getFirstLetter() == heros.get(position - 1).getFirstLetter()) {
			// With first letters A, A, B, positions 0 and 2 show the header and position 1 hides
			// it. Both branches set visibility because a recycled row keeps whatever state it had
			// for its last position.
			viewHolder.letterTV.setVisibility(View.GONE);
		} else {
			viewHolder.letterTV.setVisibility(View.VISIBLE);

		}

		return convertView;
	}

}
