/*
 * Lists the user's shops in a pull-to-refresh list that loads more pages, with keyword search and
 * an optional select mode. init reads isSelect, sets up the search box, refresh header and
 * load-more listener, then loads page 1 through getShop. Two page counters are kept: cur while no
 * filter is set and search_cur while one is, and the current filter decides which one load-more
 * advances. Page 1 replaces the adapter data and ends the pull; later pages append, and the
 * matching counter is raised only when that page had rows. A tapped row is returned to the caller
 * in select mode and opens the shop detail otherwise, and add-shop or edit-shop events reload page
 * 1.
 */
package com.norvavel.sxyx.activity.mine.mypurchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseLoadMoreAdapter;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MyShopResponse;
import com.norvavel.sxyx.bean.SbShopListResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.FixPtrFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.io.File;
import java.util.List;

/**
 * 我的商铺
 */

public class MyShopActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_search;

	/**
	 * The latest page from the server; after a page-1 load it is the same object the adapter
	 * holds, so later appends also grow it.
	 */
	private List<MyShopResponse.MyShopInfo> infoList;
	private MyShopAdapter adapter;
	private FixPtrFrameLayout ptrFrameLayout;
	/**
	 * Each holds the last page loaded successfully. Example: with no filter, after page 1 and two
	 * non-empty load-mores cur is 3, so the next load-more asks for page 4.
	 */
	private int cur, search_cur;
	/**
	 * Null or empty means unfiltered; it is set only when a search is submitted, not while typing,
	 * and is sent as the mess parameter.
	 */
	private String filter;
	private boolean isSelect;
	// 选中的下标
	private int position;

	/**
	 * Sent as the type parameter by getTodayOrMonthShops; nothing in this class assigns it a value
	 * other than 0.
	 */
	private int type = 0;

	/**
	 * The caller should read the ShopInfo extra in its result handler when isSelect is true.
	 */
	public static void start(Activity context, int requestCode, boolean isSelect) {
		Intent intent = new Intent(context, MyShopActivity.class);
		intent.putExtra("isSelect", isSelect);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected boolean needEventBus() {
		return true;
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_myshop;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		StatusBarUtil.setColor(this, 0);

		// Missing extra means browse mode, where a tap opens the shop detail instead of returning
		// a result.
		isSelect = getIntent().getBooleanExtra("isSelect", false);

		et_search = $(R.id.et_search);
		final View iv_clear = $(R.id.iv_clear);
		View btn_local = $(R.id.btn_local);

		if (isSelect) {
			// The local-shops button keeps its listener below but cannot be tapped while gone.
			btn_local.setVisibility(View.GONE);
		}

		$(R.id.iv_back).setOnClickListener(this);
		$(R.id.tv_add).setOnClickListener(this);
		btn_local.setOnClickListener(this);
		iv_clear.setOnClickListener(this);

		ptrFrameLayout = $(R.id.ptrFrameLayout);
		RecyclerView rv_shop = $(R.id.rv_shop);
		ptrFrameLayout.disableWhenHorizontalMove(true);
		StoreHouseHeader header = new StoreHouseHeader(this);
		header.setTextColor(Color.BLACK);
		header.setBackgroundColor(Color.WHITE);
		header.setPadding(0, 20, 0, 20);
		header.initWithString("SUMSOAR");
		ptrFrameLayout.setHeaderView(header);
		ptrFrameLayout.addPtrUIHandler(header);
		ptrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh starts only when the list is scrolled to the top, so pulling
				// down mid-list still scrolls.
				return adapter.isTop();
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh restarts both counters at page 1, and the request still carries the
				// current filter.
				cur = search_cur = 1;
				getShop(cur);
			}
		});

		rv_shop.setLayoutManager(new LinearLayoutManager(this));
		rv_shop.setItemViewCacheSize(25);
		adapter = new MyShopAdapter();
		rv_shop.setAdapter(adapter);
		adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Counters advance only after a successful non-empty page, so a failed load-more
				// asks for the same page again next time.
				if (isEmpty(filter)) {
					getShop(cur + 1);
				} else {
					getShop(search_cur + 1);
				}
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty submit is ignored and the previous filter stays in force; a new search
				// restarts search_cur at 1.
				if (!isEmpty(v.getText())) {
					filter = v.getText().toString().trim();
					search_cur = 1;
					getShop(search_cur);
				}
				return true;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon tracks the box content, including the setText(null) done by the
				// clear button.
				iv_clear.setVisibility(isEmpty(s) ? View.GONE : View.VISIBLE);
			}
		});
		cur = 1;
		getShop(cur);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;

			case R.id.iv_clear:
				// 清除搜索框内容
				et_search.setText(null);
				// The filter is cleared before reloading so page 1 is fetched unfiltered and later
				// load-mores go back to using cur.
				filter = null;
				getShop(cur = 1);
				break;

			case R.id.tv_add:
				ShopDetailActivity.start(MyShopActivity.this);
				break;

			case R.id.btn_local:
				MyShopLocalActivity.start(this);
				break;
		}
	}


	/**
	 * 获取商铺
	 */
	private void getShop(final int cur) {
		// Only page 1 shows the loading indicator; later pages rely on the adapter's load-more
		// footer.
		if (cur == 1) {
			loading(true);
		}
		HttpManager.post()
				.url(WebAPI.GETMYSHOPS)
				.addParams("mess", filter)
				.addParams("page", Integer.toString(cur))
				.addParams("pageSize", "50")
				.addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
				.execute(new HttpManager.ResponseCallback<MyShopResponse>() {

					@Override
					public void onFail() {
						loading(false);
						// The failed request ends either the pull or the load-more state, so the
						// user can try again.
						if (cur == 1) {
							ptrFrameLayout.refreshComplete();
						} else {
							adapter.notifyLoadMoreCompleted();
						}
						ToastUtil.getInstance().showNetError();
					}

					@Override
					public void onError(String error) {
						loading(false);
						if (cur == 1) {
							ptrFrameLayout.refreshComplete();
						} else {
							adapter.notifyLoadMoreCompleted();
						}
						ToastUtil.getInstance().show(error);
					}

					@Override
					public void onSuccess(MyShopResponse myShopResponse) {
						loading(false);

						// Page 1 replaces the data even when it is null, which leaves the adapter
						// with 0 rows.
						infoList = myShopResponse.data;
						if (cur == 1) {
							adapter.setData(infoList);
							ptrFrameLayout.refreshComplete();
						} else {
							// For an empty or null page addData marks load-more completed with
							// true and changes no rows.
							adapter.addData(infoList);
							if (infoList != null && infoList.size() > 0) {
								if (isEmpty(filter)) {
									// Qualified because the parameter cur shadows the field.
									MyShopActivity.this.cur++;
								} else {
									MyShopActivity.this.search_cur++;
								}
							}
						}
					}
				});
	}


	/**
	 * 按类型获取当日或当月的商铺
	 */
	private void getTodayOrMonthShops(final int cur) {
		// Pages like getShop but sends the type parameter and expects a list whose first element
		// carries the shop rows; any other shape is ignored.
		if (cur == 1) {
			loading(true);
		}
		HttpManager.post()
				.url(WebAPI.GETTODAYORMONTHSHOP)
				.addParams("mess", filter)
				.addParams("type", String.valueOf(type))
				.addParams("page", Integer.toString(cur))
				.addParams("pageSize", "50")
				.addParams("userCenterToken", UserInfoCache.getInstance().getUserInfo().userCenterToken)
				.exec(new HttpManager.ResponseCallbackWrapper<List<SbShopListResponse>>() {

					@Override
					public void onFail() {
						loading(false);
						ToastUtil.getInstance().showNetError();
					}

					@Override
					public void onError(int errorCode, String error) {
						loading(false);
					}

					@Override
					public void onSuccess(List<SbShopListResponse> list) {
						loading(false);
						// Exceptions during binding are printed and swallowed; loading has already
						// been hidden.
						try {
							if (list != null && list.size() > 0) {
								SbShopListResponse sbShopListResponse = list.get(0);
								if (sbShopListResponse != null && sbShopListResponse.list != null) {
									infoList = sbShopListResponse.list;
									if (cur == 1) {
										adapter.setData(infoList);
										ptrFrameLayout.refreshComplete();
									} else {
										adapter.addData(infoList);
										if (infoList != null && infoList.size() > 0) {
											if (isEmpty(filter)) {
												MyShopActivity.this.cur++;
											} else {
												MyShopActivity.this.search_cur++;
											}
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onEvent(EventCenter event) {
		super.onEvent(event);
		try {
			// Events of type 9 or 10 reload from page 1, restarting both counters.
			if (event.type == EventCenter.EVENT_ADD_SHOP || event.type == EventCenter.EVENT_EDIT_SHOP) {
				cur = search_cur = 1;
				getShop(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyShopAdapter extends BaseLoadMoreAdapter<VH> {

		private List list;

		private void setData(List list) {
			// Stores the caller's list rather than a copy, so addData later appends into that same
			// object.
			this.list = list;
			notifyDataSetChanged();
		}

		private void addData(List list) {
			if (list == null || list.size() == 0) {
				// Passes true here, unlike the plain call made after a non-empty append.
				notifyLoadMoreCompleted(true);
				return;
			}
			// Relies on setData having stored a non-null list from page 1 before any append.
			int size = this.list.size();
			this.list.addAll(list);
			notifyItemRangeInserted(size + 1, list.size());
			notifyLoadMoreCompleted();
		}

		@Override
		protected int getItemViewTypeImpl(int position) {
			return 0;
		}

		@Override
		protected VH onCreateViewHolderImpl(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_my_shop, parent, false));
		}

		@Override
		protected void onBindViewHolderImpl(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
			try {
				super.onBindViewHolderImpl(holder, position, payloads);
				//局部刷新
				Log.e("onBindViewHolderImpl()", "局部刷新 position: " + position + " " + payloads);
				((ViewHolder) holder).bindData(payloads.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onBindViewHolderImpl(VH holder, int position) {
			try {
				// Binding failures are swallowed, so the row keeps whatever it showed before.
				holder.bindData(list.get(position));
			} catch (Exception e) {
			}
		}

		@Override
		protected int getItemCountImpl() {
			return list == null ? 0 : list.size();
		}

		class ViewHolder extends VH implements View.OnClickListener {

			ImageView iv_image;
			TextView tv_shop, tv_phone, tv_address;

			public ViewHolder(View itemView) {
				super(itemView);

				iv_image = $(R.id.iv_image);
				tv_shop = $(R.id.tv_shop);
				tv_phone = $(R.id.tv_phone);
				tv_address = $(R.id.tv_address);

				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View view) {
				MyShopActivity.this.position = getAdapterPosition();
				// The shop comes from the tag set in bindData, so the tap always acts on the
				// object bound to that row.
				MyShopResponse.MyShopInfo info = (MyShopResponse.MyShopInfo) view.getTag();

				if (isSelect) {
					// 选择模式：返回所选商铺
					MyShopActivity.this.setResult(RESULT_OK, new Intent().putExtra("ShopInfo", info));
					MyShopActivity.this.finish();
				} else {
					// 商铺列表跳转到商铺详情
					ShopDetailActivity.start(MyShopActivity.this, info.cus_full_name, info.supplier_id);
				}
			}

			@Override
			public void bindData(Object data) {
				MyShopResponse.MyShopInfo info = (MyShopResponse.MyShopInfo) data;
				itemView.setTag(data);

				tv_shop.setText(info.cus_full_name);
				// Owner name and phone are joined by five spaces; a null field prints as the text
				// null.
				tv_phone.setText(info.cus_boss + "     " + info.cus_boss_tel);
				tv_address.setText(info.cus_addr);
				if (info.cus_cards != null && info.cus_cards.length() > 0) {
					String pic = info.cus_cards;
					// A value starting with http is loaded as a URL with an empty-image
					// placeholder; anything else is read as a local file path.
					if (pic.startsWith("http")) {
						ImageLoaderImpl.getInstance().display(pic, iv_image, R.mipmap.iv_empty);
					} else {
						ImageLoaderImpl.getInstance().display(new File(pic), iv_image);
					}
				} else {
					// Shops with no card image show the empty-image resource, so recycled rows
					// never keep a previous shop's picture.
					iv_image.setImageResource(R.mipmap.iv_empty);
				}
			}
		}
	}
}
