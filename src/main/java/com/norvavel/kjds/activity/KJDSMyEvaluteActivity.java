/*
 * Shows one of the user's own product reviews, loaded by the id passed in the intent. init wires
 * the views, then getData requests the review with the shared user token, and showData fills the
 * stars, text, seller reply, spec, date and a three-column photo grid. The reviewer's name and
 * avatar come from static fields on KJDSHomeAct, not from the response.
 */
package com.norvavel.kjds.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.base.BaseActivity;
import com.norvavel.baselibrary.http.HttpManager;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.baselibrary.util.glide.ImageLoaderImpl;
import com.norvavel.kjds.R;
import com.norvavel.kjds.adapter.GoodsPicAdapter;
import com.norvavel.kjds.bean.MyEvaluteBean;
import com.norvavel.kjds.http.KjdsAPI;
import com.norvavel.kjds.utils.DateUtils;
import com.norvavel.kjds.utils.ImagePreviewFragment;
import com.norvavel.kjds.widget.RatingBar;

import java.util.ArrayList;

public class KJDSMyEvaluteActivity extends BaseActivity {

    private ImageView iv_head;
    private TextView tv_name;
    private RatingBar rb_star;
    private TextView tv_date;
    private TextView tv_goods_type;
    private TextView tv_content;
    private TextView tv_reply;
    private LinearLayout ll_reply;
    private RecyclerView rv_goods_pic;
    private GoodsPicAdapter adapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity Context such as
     * the application context.
     */
    public static void start(Context context, String id){
        Intent starter = new Intent(context, KJDSMyEvaluteActivity.class);
        starter.putExtra("id",id);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kjds_my_evalute;
    }

    @Override
    protected void init(Bundle bundle) {
        initView();

    }

    private void initView() {
        ImageView back = (ImageView) $(R.id.iv_back);
        TextView title = (TextView) $(R.id.tv_title);
        iv_head = (ImageView) $(R.id.iv_head);
        tv_name = (TextView) $(R.id.tv_name);
        rb_star = (RatingBar) $(R.id.rb_star);
        tv_date = (TextView) $(R.id.tv_date);
        tv_goods_type = (TextView) $(R.id.tv_goods_type);
        tv_content = (TextView) $(R.id.tv_content);
        tv_reply = (TextView) $(R.id.tv_reply);
        ll_reply = (LinearLayout) $(R.id.ll_reply);
        rv_goods_pic = (RecyclerView) $(R.id.rv_goods_pic);
        adapter = new GoodsPicAdapter();
        // Photos are laid out three per row; the grid stays hidden until showData finds at least
        // one photo.
        rv_goods_pic.setLayoutManager(new GridLayoutManager(mContext,3));
        rv_goods_pic.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        title.setText("我的评价");
        String id = getIntent().getStringExtra("id");
        // Without an id no request is made and the screen keeps its layout defaults.
        if (id!=null){
            getData(id);
        }
    }

    private void getData(String id) {
        loading(true);
        // The review id is appended as a path segment after the endpoint, and the token goes in
        // the query string.
        String url = KjdsAPI.GETSELFEVALUTE + id + "?token=" + KJDSHomeAct.userToken;
        HttpManager.getInstance().get(url, new HttpManager.ResponseCallback<MyEvaluteBean>() {
            @Override
            public void onFail() {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onError(String msg) {
                loading(false);
                ToastUtil.getInstance().showNetError();
            }

            @Override
            public void onSuccess(MyEvaluteBean o) {
                loading(false);
                // A response without data is ignored: the loading indicator is turned off but the
                // views keep their layout defaults.
                if (o.getData()!=null){
                    MyEvaluteBean.DataBean data = o.getData();
                    showData(data);
                }
            }
        });
    }

    private void showData(MyEvaluteBean.DataBean data) {
       // The star value arrives as a string and is parsed with Float.valueOf before reaching the
       // rating bar.
       rb_star.setStar(Float.valueOf(data.getStar()));
        // Null and empty content both fall back to a fixed placeholder message.
        if (data.getContent()!=null&&!data.getContent().equals("")){
            tv_content.setText(data.getContent());
        }else {
            tv_content.setText("该用户未填写评价");
        }
        tv_name.setText(KJDSHomeAct.username);
        ImageLoaderImpl.getInstance().displayCircle(mContext,KJDSHomeAct.userHeadUrl,iv_head,R.mipmap.iv_head);
        // The reply block is made visible only when a reply exists; otherwise it keeps the
        // visibility set in the layout.
        if (data.getReply()!=null){
            ll_reply.setVisibility(View.VISIBLE);
            tv_reply.setText(getReplyText(data.getReply()));
        }
        if (data.getAttrs()!= null&&!data.getAttrs().equals("")){
            tv_goods_type.setText(String.format("规格： %s",data.getAttrs()));
        }
        tv_date.setText(DateUtils.toYMD(data.getAddtime()));
        // The adapter receives the whole data bean, not just the photo list.
        if (data.getPhotos().size()!=0){
            rv_goods_pic.setVisibility(View.VISIBLE);
            adapter.setData(data);
        }
        // Tapping a thumbnail opens the preview dialog at that position over the full photo list;
        // the cast requires getPhotos to return an ArrayList.
        adapter.setOnImageViewClickListener(new GoodsPicAdapter.ImageClickListener() {
            @Override
            public void click(int position) {
                ImagePreviewFragment.newInstance((ArrayList<String>) data.getPhotos(),position).show(getSupportFragmentManager(),"o.o");
            }
        });

    }

    /**
     * Prefixes the reply with a fixed label and colors the first four characters, the label before
     * the colon, black; the reply text keeps the TextView's own color. For the reply "ok" the
     * string is 7 characters long and only indices 0 to 3 are spanned.
     */
    private SpannableString getReplyText(String reply) {
        String s = String.format("商翔回复:%s", reply);
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
