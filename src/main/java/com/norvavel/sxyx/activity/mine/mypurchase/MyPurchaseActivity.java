/*
 * Shows a purchasing dashboard with four summary counts and a grid of five shortcut tiles. init
 * wires the click targets, binds the count views, sets up the tile grid and calls getData once.
 * getData posts to the statistics endpoint and writes the four counts only on success; failure and
 * error just hide the loading indicator. Tapping a tile opens the activity at the same index in
 * the adapter's class table. The today and month summary areas open the new-shop or new-goods
 * screens with 1 or 2.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MyPurchaseStatisticsResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.StatusBarUtil;

/**
 * 我要采购
 */

public class MyPurchaseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled only by getData's success callback; until a response arrives they keep whatever the
	 * layout shows.
	 */
	private TextView tv_customer_week, tv_goods_week, tv_customer_month, tv_goods_month;

	public static void start(Context context) {
		Intent intent = new Intent(context, MyPurchaseActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_mypurchase;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		StatusBarUtil.setColor(this, 0);

		$(R.id.iv_back).setOnClickListener(this);
		$(R.id.tv_upload).setOnClickListener(this);
		$(R.id.et_search).setOnClickListener(this);
		$(R.id.btn_market).setOnClickListener(this);
		$(R.id.layout_today_goods).setOnClickListener(this);
		$(R.id.layout_today_shop).setOnClickListener(this);
		$(R.id.layout_month_goods).setOnClickListener(this);
		$(R.id.layout_month_shop).setOnClickListener(this);

		tv_customer_week = $(R.id.tv_customer_week);
		tv_goods_week = $(R.id.tv_goods_week);
		tv_customer_month = $(R.id.tv_customer_month);
		tv_goods_month = $(R.id.tv_goods_month);

		RecyclerView rv_myPurchase = $(R.id.rv_myPurchase);
		// Three columns over five tiles gives a row of three and a row of two.
		rv_myPurchase.setLayoutManager(new GridLayoutManager(this, 3));
		rv_myPurchase.setAdapter(new MyPurchaseAdapter());
		// Called once per creation, so the counts are not reloaded when the user returns from a
		// screen opened here.
		getData();
	}

	@Override
	public void onClick(View view) {
		// tv_upload and et_search are registered as click targets but have no case, so taps on
		// them do nothing.
		switch (view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.btn_market:
				MyCustomerActivity.start(this, true);
				break;

			case R.id.layout_today_shop:
				NewAddShopActivity.start(this, 1);
				break;

			case R.id.layout_month_shop:
				NewAddShopActivity.start(this, 2);
				break;

			case R.id.layout_today_goods:
				NewAddGoodsActivity.start(this, 1);
				break;

			case R.id.layout_month_goods:
				NewAddGoodsActivity.start(this, 2);
				break;
		}
	}

	private void getData() {
		loading(true);
		HttpManager
				.post()
				.url(WebAPI.NEWPURCHASEINDEX)
				.execute(new HttpManager.ResponseCallback<MyPurchaseStatisticsResponse>() {

					@Override
					public void onFail() {
						loading(false);
					}

					@Override
					public void onError(String error) {
						loading(false);
					}

					@Override
					public void onSuccess(MyPurchaseStatisticsResponse myPurchaseStatisticsResponse) {
						loading(false);
						// A null response or null data leaves the views unchanged; loading has
						// already been hidden above in every case.
						if (myPurchaseStatisticsResponse != null && myPurchaseStatisticsResponse.data != null) {
							MyPurchaseStatisticsResponse.MyPurchaseStatisticsData data = myPurchaseStatisticsResponse.data;
							// String.valueOf turns each value into text, so setText never receives
							// a raw int, which it would treat as a string resource id.
							tv_customer_week.setText(String.valueOf(data.today_product));
							tv_goods_week.setText(String.valueOf(data.today_supplier));
							tv_customer_month.setText(String.valueOf(data.month_product));
							tv_goods_month.setText(String.valueOf(data.month_supplier));
						}
					}
				});
	}

	/**
	 * images, names and classs are parallel tables indexed by adapter position, and getItemCount
	 * uses images.length, so all three must stay the same length and order.
	 */
	private static class MyPurchaseAdapter extends RecyclerView.Adapter<VH> {

		private static final int[] images = {
				R.mipmap.iv_customer,
				R.mipmap.iv_shop,
				R.mipmap.iv_product,
				R.mipmap.iv_wish,
				R.mipmap.iv_order,
		};

		private static final String[] names = {"我的客户", "我的商铺", "我的商品", "意向单", "订购单"};

		private final Class[] classs = {
				MyCustomerActivity.class,
				MyShopActivity.class,
				MyGoodsActivity.class,
				IntentionOrderActivity.class,
				PurchaseOrderActivity.class
		};

		@Override
		public VH onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_mypurchase, parent, false));
		}

		@Override
		public void onBindViewHolder(VH holder, int position) {
			// The null is ignored; bindData looks up its own position and reads the static tables.
			holder.bindData(null);
		}

		@Override
		public int getItemCount() {
			return images.length;
		}

		class ViewHolder extends VH implements View.OnClickListener {

			ImageView iv_image;
			TextView tv_name;

			public ViewHolder(View itemView) {
				super(itemView);
				iv_image = $(R.id.iv_image);
				tv_name = $(R.id.tv_name);

				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// The index matches names and images, so the tile at position 2 opens
				// MyGoodsActivity.
				Intent intent = new Intent(v.getContext(), classs[getAdapterPosition()]);
				v.getContext().startActivity(intent);
			}

			@Override
			public void bindData(Object data) {
				// The position comes from the adapter, not from the data argument, which is always
				// null here.
				int position = getAdapterPosition();
				tv_name.setText(names[position]);
				iv_image.setImageResource(images[position]);
			}
		}
	}
}
