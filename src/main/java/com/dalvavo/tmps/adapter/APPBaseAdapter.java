/*
 * Feeds a list or grid view with rows that pair a text label from one array with an image resource
 * from a parallel array at the same index. getView inflates a row only when no recycled view is
 * offered, and otherwise reuses the holder kept in that view's tag.
 */
package com.dalvavo.tmps.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavo.beacon.chylyngtpms.R;

public class APPBaseAdapter extends BaseAdapter {
	Context myContext;
	String[] mStrAPPName;
	int[] mImgapp;
	LayoutInflater minflater;
	Uri mUri;
	Intent intent;

	public APPBaseAdapter(Context context, String[] StrAPPName, int[] Imgapp) {
		myContext = context;
		mStrAPPName = StrAPPName;
		mImgapp = Imgapp;
		minflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes from the name array alone, so the image array must be at least as long
		// or getView throws at that index.
		return mStrAPPName.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects or real ids are exposed, so callers index the two arrays by position
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		//To Improve the listview performance,  use the viewholder pattern.
		if (convertView == null) {
			holder = new ViewHolder();
			// Instantiate the layout file here!

			convertView = minflater.inflate(R.layout.add_appaadapter, null);
			holder.tv_AppName = (TextView) convertView.findViewById(R.id.tv_AppName);
			holder.img_app =  (ImageView) convertView.findViewById(R.id.img_app);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_AppName.setText(mStrAPPName[position]);
		holder.img_app.setImageResource(mImgapp[position]);
		return convertView;
	}

	class ViewHolder {
		TextView tv_AppName;
		ImageView img_app;
	}
}
