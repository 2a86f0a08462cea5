/*
 * Shows the user's news types as a grid of toggleable chips in a popup and saves the chosen set to
 * the server. setData sets each item's select flag from its is_select value. A tap flips select in
 * place but never clears the last chosen item. The complete button runs submit, which posts one id
 * and is_select pair per item, then asks the attached fragment to reload its types and closes.
 * setAttachParent must be called before a submit can succeed, and the activity passed in must be a
 * BaseActivity because the loading calls cast it.
 */
package com.norvavel.sxyx.util.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.BaseResponse;
import com.norvavel.sxyx.bean.UserNewsTypeResponse;
import com.norvavel.sxyx.fragment.HomeHeadLineFragment;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

import java.util.ArrayList;
import java.util.List;

public class NewsTypeSelectPopupWindow extends PopupWindow {

    private final TabLayout tablayout;
    private final SelectAdapter adapter;
    private Activity activity;

    private HomeHeadLineFragment parent;

    public NewsTypeSelectPopupWindow(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_news_type_select, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setTouchable(true);
        setTouchable(true);
        setContentView(view);

        tablayout = view.findViewById(R.id.tablayout);
        RecyclerView rv = view.findViewById(R.id.rv_select);
        // Twelve spans divide by both 3 and 4, so a row holds four 3-span chips or three 4-span
        // chips; a mixed row such as 3+3+4 leaves two spans empty and the next chip wraps.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any failure, such as a position read while the list is null or a null name,
                // falls back to the 3-span width instead of breaking layout.
                try {
                    // short names take a quarter of the row, longer ones a third
                    return adapter.list.get(position).news_type_name.length() <= (AppApplication.getInstance().isChinese ? 4 : 8) ? 3 : 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 3;
            }
        });
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(this.adapter = new SelectAdapter());

        view.findViewById(R.id.tv_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public void setAttachParent(HomeHeadLineFragment parent) {
        this.parent = parent;
    }

    public void setData(List<UserNewsTypeResponse.UserNewsTypeInfo> list) {

        // A null list skips marking and reaches the adapter as null, which then reports zero
        // items.
        if (list != null) {
            for (UserNewsTypeResponse.UserNewsTypeInfo userNewsTypeInfo1 : list) {
                // select is the working flag that taps change; is_select is read here and written
                // again only in the copies submit builds.
                userNewsTypeInfo1.select = userNewsTypeInfo1.is_select == 1;
            }
        }
        adapter.setData(list);
    }

    private void submit() {
        // With no data set there is nothing to send, so no loading indicator is shown and no
        // request is made.
        if (adapter.list == null) return;

        ((BaseActivity) activity).loading(true);


        // New objects get only id and is_select from the shown items, so the shown list is left
        // untouched and each select flag becomes 1 or 0.
        List<UserNewsTypeResponse.UserNewsTypeInfo> list = new ArrayList<>();
        for (UserNewsTypeResponse.UserNewsTypeInfo userNewsTypeInfo : adapter.list) {
            UserNewsTypeResponse.UserNewsTypeInfo userNewsTypeInfo1 = new UserNewsTypeResponse.UserNewsTypeInfo();

            userNewsTypeInfo1.id = userNewsTypeInfo.id;
            userNewsTypeInfo1.is_select = userNewsTypeInfo.select ? 1 : 0;

            list.add(userNewsTypeInfo1);
        }

        HttpManager.post()
                .url(WebAPI.UPDUSERSELECTNEWSTYPE)
                .addParams("types", new Gson().toJson(list, list.getClass()))
                .execute(new HttpManager.ResponseCallback<BaseResponse>() {
                    // Every callback clears the loading indicator; on failure or error the popup
                    // stays open so the user can try again.
                    @Override
                    public void onFail() {
                        ((BaseActivity) activity).loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String msg) {
                        ((BaseActivity) activity).loading(false);
                        ToastUtil.getInstance().show(msg);
                    }


                    @Override
                    public void onSuccess(BaseResponse response) {
                        ((BaseActivity) activity).loading(false);
                        // parent is set only by setAttachParent; the fragment reloads so it picks
                        // up the saved choice.
                        NewsTypeSelectPopupWindow.this.parent.getNewsType();
                        NewsTypeSelectPopupWindow.this.dismiss();
                    }
                });
    }

    private class SelectAdapter extends RecyclerView.Adapter<VH> {

        private List<UserNewsTypeResponse.UserNewsTypeInfo> list;

        private void setData(List<UserNewsTypeResponse.UserNewsTypeInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {

            TextView tv_name;
            CardView cardView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = (CardView) itemView;
                tv_name = (TextView) $(R.id.tv_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Deselecting is refused when this is the only selected item: with A and C
                // unselected, a tap on B finds no other selected entry, shows a toast and leaves B
                // selected.
                UserNewsTypeResponse.UserNewsTypeInfo userNewsTypeInfo = list.get(getAdapterPosition());
                if (userNewsTypeInfo.select) {
                    boolean has = false;

                    for (UserNewsTypeResponse.UserNewsTypeInfo userNewsTypeInfo1 : list) {
                        if (userNewsTypeInfo1.select && userNewsTypeInfo1 != userNewsTypeInfo) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        ToastUtil.getInstance().show(R.string.at_least_one_type);
                        return;
                    }

                }

                // The flag is flipped in the shared list and the colors are set on this holder
                // directly, without notifying the adapter; submit later reads these flags.
                userNewsTypeInfo.select = !userNewsTypeInfo.select;
                if (userNewsTypeInfo.select) {
                    tv_name.setTextColor(0xFFFFFFFF);
                    cardView.setCardBackgroundColor(0xFFFF9BA2);
                } else {
                    tv_name.setTextColor(0xFF1A1A1A);
                    cardView.setCardBackgroundColor(0xFFEBE8E9);
                }

            }

            @Override
            public void bindData(Object o) {
                // Uses the same two color pairs as onClick, so a rebound chip matches the state a
                // tap left it in; change both places together.
                UserNewsTypeResponse.UserNewsTypeInfo userNewsTypeInfo = (UserNewsTypeResponse.UserNewsTypeInfo) o;
                if (userNewsTypeInfo.select) {
                    tv_name.setTextColor(0xFFFFFFFF);
                    cardView.setCardBackgroundColor(0xFFFF9BA2);
                } else {
                    tv_name.setTextColor(0xFF1A1A1A);
                    cardView.setCardBackgroundColor(0xFFEBE8E9);
                }
                tv_name.setText(userNewsTypeInfo.news_type_name);
            }
        }
    }
}
