/*
 * Shows one quote message, passed as a Parcelable MessageResponse.MessageParameter under the extra
 * "parameter", as a list with a header row, one row per product and a footer row. getData wraps
 * the product list between two placeholder strings so that each row's type follows from its
 * position alone: the first row is the header, the last the footer, and every row between is a
 * product. The header binds the sender icon and time from the activity's parameter field, product
 * rows open GoodsDetailActivity for the tapped product id, and the footer binds nothing from the
 * list.
 */
package com.norvavel.sxyx.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.mine.mypurchase.GoodsDetailActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MessageResponse;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The parameter must be non-null, because init reads parameter.user_name straight away.
	 */
	public static void start(Context context, MessageResponse.MessageParameter parameter) {
		Intent intent = new Intent(context, MessageDetailActivity.class);
		intent.putExtra("parameter", parameter);
		context.startActivity(intent);
	}

	private RecyclerView rv_message;
	private MessageResponse.MessageParameter parameter;
	private InnerAdapter adapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		StatusBarUtil.setColor(this, 0);
		parameter = getIntent().getParcelableExtra("parameter");

		TextView tv_title = $(R.id.tv_title);
		tv_title.setText("来自" + parameter.user_name + "的报价邮件");

		$(R.id.iv_back).setOnClickListener(this);

		rv_message = $(R.id.rv_message);
		rv_message.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is only attached in getData, after its list is set, so the first layout
		// already sees every row.
		adapter = new InnerAdapter();

		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
		}
	}


	private void getData() {
		try {
			// The raw list mixes String markers and MessageProduct items; for two products it
			// becomes ["0", p1, p2, "-1"], size 4, giving view types 0, 2, 2, 1. With no products
			// it is ["0", "-1"], just header and footer.
			List list = new ArrayList();
			list.add("0");
			if(parameter.produces != null && parameter.produces.size() > 0) {
				list.addAll(parameter.produces);
			}
			list.add("-1");
			adapter.setData(list);
			rv_message.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_message_detail;
	}


	private class InnerAdapter extends RecyclerView.Adapter<VH> {

		private List list;

		private void setData(List list) {
			this.list = list;
		}

		/**
		 * The type depends only on position; the marker strings themselves are never read. With
		 * two items, position 1 is the last one and becomes the footer.
		 */
		@Override
		public int getItemViewType(int position) {
			if(position == 0)
				return 0;

			if(position == getItemCount() - 1)
				return 1;

			return 2;
		}

		@Override
		public VH onCreateViewHolder(ViewGroup parent, int viewType) {
			VH vh;
			if(viewType == 0) {
				vh = new TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_detail_top, parent, false));
			} else if(viewType == 1) {
				vh = new BottomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_detail_bottom, parent, false));
			} else {
				vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_detail_goods, parent, false));
			}
			return vh;
		}

		@Override
		public void onBindViewHolder(VH holder, int position) {
			try {
				// A failed bind, such as a cast error, is logged and leaves that row showing
				// whatever it held before.
				holder.bindData(list.get(position));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return list == null ? 0 : list.size();
		}


		private class TopViewHolder extends VH {
			TextView tv_time;
			ImageView iv_image;

			TopViewHolder(View itemView) {
				super(itemView);
				tv_time = $(R.id.tv_time);
				iv_image = $(R.id.iv_image);
			}

			@Override
			public void bindData(Object o) {
				try {
					ImageLoaderImpl.getInstance().display(parameter.icon, iv_image);
					// The time string is parsed and formatted with the same pattern, so it must
					// already start in yyyy-MM-dd HH:mm form; if parsing fails, the icon has
					// already been requested and the time text stays unchanged.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					tv_time.setText(sdf.format(sdf.parse(parameter.time)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		private class ViewHolder extends VH implements View.OnClickListener {
			ImageView iv_image;
			TextView tv_name;
			TextView tv_count;
			TextView tv_price;

			ViewHolder(View itemView) {
				super(itemView);
				iv_image = $(R.id.iv_image);
				tv_name = $(R.id.tv_name);
				tv_count = $(R.id.tv_count);
				tv_price = $(R.id.tv_price);
				// The listener is set once per holder and reads the product id from the tag set in
				// bindData, so a recycled holder opens the product it was last bound to.
				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				try {
					String product_id = (String) v.getTag();
					// A null or empty id makes the tap do nothing.
					if(product_id != null && product_id.length() > 0)
						GoodsDetailActivity.start(v.getContext(), product_id, false, false, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void bindData(Object o) {
				MessageResponse.MessageProduct product = (MessageResponse.MessageProduct) o;

				itemView.setTag(product.id);
				tv_name.setText(product.name);
				tv_count.setText(product.box_quantity);
				tv_price.setText(product.price);
				ImageLoaderImpl.getInstance().display(product.img, iv_image);
			}
		}

		private class BottomViewHolder extends VH {
			ImageView iv_qrcode_download;
			ImageView iv_qrcode_wechat;

			BottomViewHolder(View itemView) {
				super(itemView);
				iv_qrcode_download = $(R.id.iv_qrcode_download);
				iv_qrcode_wechat = $(R.id.iv_qrcode_wechat);
			}

			/**
			 * The footer shows only what its layout defines; the placeholder item is ignored.
			 */
			@Override
			public void bindData(Object o) {

			}
		}
	}
}
