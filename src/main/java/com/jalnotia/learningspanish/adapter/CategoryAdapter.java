/*
 * Adapts a list of TopicEntry objects to item_general rows showing each entry's title, translation
 * and icon. getView reuses recycled rows through a ViewHolder stored as the view's tag, so child
 * views are looked up once per inflated row. The constructor keeps the caller's list reference, so
 * later changes to that list show up only after the adapter is notified.
 */
package com.jalnotia.learningspanish.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.common.Util;
import com.jalnotia.learningspanish.entry.TopicEntry;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

	public Resources res;
	Context mContext;
	ArrayList<TopicEntry> entries = new ArrayList<TopicEntry>();
	static class ViewHolder {
		TextView tvtitle;
		TextView tvTranslate;
		ImageView img;
	}

	public CategoryAdapter(Context context, ArrayList<TopicEntry> entries) {
		mContext = context;
		this.entries = entries;
	}
	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the entry's getId rather than its position, so an id stays with its entry.
		return entries.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_general, null);
			holder = new ViewHolder();

			holder.tvtitle = (TextView) vi.findViewById(com.mivavo.library.R.id.title);
			holder.tvTranslate = (TextView) vi.findViewById(R.id.tv_translate);
			holder.img = (ImageView) vi.findViewById(R.id.img_video);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicEntry entry = entries.get(position);
		holder.tvtitle.setText(entry.getTitle());
		holder.tvTranslate.setText(entry.getTranslate());
		// The icon is set on every bind, including recycled rows, so a reused view never keeps the
		// previous entry's image.
		holder.img.setImageResource(Util.getImageId(mContext, entry.getIcon()));
		return vi;
	}
}
