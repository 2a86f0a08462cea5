/*
 * Fills a ListView-style AdapterView with product rows, each showing name, quantity, product
 * number, date, sale price and a cover image. The list given to the constructor is kept by
 * reference, and addData appends into that same list before refreshing, so it must be non-null and
 * modifiable. getView reuses recycled row views through a ViewHolder stored as each row's tag.
 */
package com.norvavel.kdb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.kdb.bean.GoodMessageResponse1;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.util.List;

public class GodownAdapter extends BaseAdapter {

	private Activity context;
	private List<GoodMessageResponse1> data;

	public void addData(List<GoodMessageResponse1> lmitedInfos){
		// Mutates the caller's list; a null argument throws from addAll.
		data.addAll(lmitedInfos);
		this.notifyDataSetChanged();
	}


	public GodownAdapter(Activity context, List<GoodMessageResponse1> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; code that needs the bean must index data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			// Recycled row views already carry their ViewHolder, so the findViewById lookups below
			// run only once per new view.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lscp_message_item, null);
				holder.pro_name = convertView.findViewById(R.id.pro_name);
				holder.sum = convertView.findViewById(R.id.sum);
				holder.pro_huohao = convertView.findViewById(R.id.pro_huohao);
				// Takes the time and price ids from com.norvavel.kdb.R, while the layout and the
				// other ids come from com.norvavel.sxyx.R.
				holder.time = convertView.findViewById(com.norvavel.kdb.R.id.time);
				holder.price = convertView.findViewById(com.norvavel.kdb.R.id.price);
				holder.pro_img = convertView.findViewById(R.id.pro_img);
				convertView.setTag(holder);
			}
		holder.pro_name.setText(data.get(position).getProduct_name());
		holder.sum.setText("数量："+data.get(position).getProduct_num());
		holder.pro_huohao.setText("货号："+data.get(position).getProduct_no());
		holder.time.setText(data.get(position).getEvent_date());
		holder.price.setText("售价："+data.get(position).getUntax_price());
		ImageLoaderImpl.getInstance().display(data.get(position).getCover_id_url(), holder.pro_img);

		return convertView;
	}



	public interface OnItemClickListener {
		void onClick(int position);
	}


	public class ViewHolder  {
		public TextView pro_name;
		public ImageView pro_img;
		public TextView sum;
		public TextView pro_huohao;
		public TextView time;
		public TextView price;
	}

}
