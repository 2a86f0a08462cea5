/*
 * Lets the user pick a product line from a server list and returns the choice to the calling
 * activity. getData fetches the list once into dataBeans and shows it. The search field's text
 * watcher filters that cached copy on every change and shows the full list again when the field is
 * cleared. Tapping an item puts its product string in the result under "productline" with
 * RESULT_OK and finishes, so callers open it through start with a request code.
 */
package com.norvavel.sxyx.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.ProductLineAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.ProductLineResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 产品 系列
 */
public class ProductLineActivity extends BaseActivity implements  View.OnClickListener{

    private RecyclerView mProductLine_rv;
    private ProductLineAdapter adapter;
    /**
     * Full list from the last successful fetch; it stays null until the response arrives, and
     * filtering only changes what the adapter shows, never this list.
     */
    private List<ProductLineResponse.DataBean> dataBeans;

    /**
     * Started for a result, because the chosen product line is returned through setResult.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ProductLineActivity.class), requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_productline;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(getString(R.string.product_line));
        $(R.id.iv_back).setOnClickListener(this);

        mProductLine_rv = (RecyclerView) findViewById(R.id.rv_product_line);
        adapter = new ProductLineAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mProductLine_rv.setLayoutManager(layoutManager);
        mProductLine_rv.setAdapter(adapter);

        EditText et_search = $(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //调用搜索方法
                if (isEmpty(s)){
                    // Clearing the field restores the full cached list, which is still null if the
                    // fetch has not returned.
                    adapter.setData(dataBeans);
                }else {
                    // Each change filters again from the full list, so deleting characters widens
                    // the results instead of narrowing the previous matches.
                    search(s.toString().trim());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Requested after the watcher is attached; text typed before the response arrives finds
        // nothing to filter, since search returns early while dataBeans is null or empty.
        getData();

        adapter.setOnItemClickListener(new ProductLineAdapter.onItemClickListener() {
            @Override
            public void onItemClick(String s, String product) {
                // Only the second argument is sent back; the first is not used.
                Intent intent = new Intent();
                intent.putExtra("productline", product);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void getData() {
        HttpManager.post()
                .url(WebAPI.GETPRODUCTLINE)
                .execute(new HttpManager.ResponseCallback<ProductLineResponse>() {
                    @Override
                    public void onSuccess(ProductLineResponse response) {
                        // The fetched list is cached for search and shown in full.
                        dataBeans = response.getData();
                        adapter.setData(dataBeans);
                    }

                    @Override
                    public void onError(String error) {
                        loading(false);
                        ToastUtil.getInstance().show(error);
                    }

                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }
                });
    }

    /**
     * The keyword is a case-insensitive regular expression, and an item is kept when its class
     * name contains a match anywhere; for example, "ab" keeps both "Tab" and "ABC".
     */
    private void search(String keyword) {
        // With nothing fetched, or an empty list, the adapter keeps whatever it shows now.
        if(dataBeans == null || dataBeans.size() == 0) {
            return;
        }
        try {
            List<ProductLineResponse.DataBean>matches = new ArrayList<>();
            // A keyword that is not a valid pattern, such as "(", throws here; the catch shows the
            // error toast and the adapter keeps its previous contents.
            Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
            for (ProductLineResponse.DataBean dataBean: dataBeans){
                // Null entries and entries with an empty class name never appear in filtered
                // results.
                if (dataBean != null && !isEmpty(dataBean.getClass_name())){
                    if (p.matcher(dataBean.getClass_name()).find()){
                        matches.add(dataBean);
                    }
                }
            }
            adapter.setData(matches);
        } catch (Exception e) {
            ToastUtil.getInstance().show(getString(R.string.show_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
