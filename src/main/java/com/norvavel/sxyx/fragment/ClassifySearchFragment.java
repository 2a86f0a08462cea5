/*
 * Lets the user type a phrase and lists the categories in a category tree whose alias contains it,
 * each shown as its path from the top level. onCreateDialog takes the tree from UserInfoCache;
 * when the cache is empty it fetches the tree from WebAPI.GETPRODUCTALLS and stores it there. Each
 * text change calls search, which scans the top-level entries while recursiveSearch walks their
 * children, links each child to its parent and collects matches into result. ClassifyAdapter
 * climbs those parent links to render each path. A tap hands the path, the root's label_sys_id and
 * serial_no to the hosting GoodsClassificationActivity.
 */
package com.norvavel.sxyx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.home.GoodsClassificationActivity;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.ClassifyAllResponse;
import com.norvavel.sxyx.cache.UserInfoCache;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;

import java.util.ArrayList;
import java.util.List;

public class ClassifySearchFragment extends DialogFragment implements View.OnClickListener {

    public static ClassifySearchFragment newInstance() {
        Bundle args = new Bundle();
        ClassifySearchFragment fragment = new ClassifySearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private EditText et_search;
    private View iv_loading;
    private ClassifyAdapter adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_classify_search, viewGroup, false);

        Dialog dialog = new Dialog(getActivity(), R.style.dialog_common);
        dialog.setContentView(root);

        root.findViewById(R.id.iv_back).setOnClickListener(this);
        root.findViewById(R.id.tv_cancel).setOnClickListener(this);

        et_search = (EditText) root.findViewById(R.id.et_search);
        iv_loading = root.findViewById(R.id.iv_loading);
        View iv_clear = root.findViewById(R.id.iv_clear);
        RecyclerView rv_search = (RecyclerView) root.findViewById(R.id.rv_search);

        iv_clear.setOnClickListener(this);

        // Focus goes to the search box so the user can type at once.
        et_search.requestFocus();
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box clears the list. Text made only of whitespace shows the clear
                // button but runs no search, while other text is searched untrimmed, so
                // surrounding spaces must match too.
                if (s == null || s.length() == 0) {
                    iv_clear.setVisibility(View.GONE);
                    adapter.setData(null);
                } else {
                    iv_clear.setVisibility(View.VISIBLE);
                    //搜索
                    if (s.toString().trim().length() > 0) {
                        search(s.toString());
                    }
                }
            }
        });

        adapter = new ClassifyAdapter();
        rv_search.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_search.setAdapter(adapter);

        // With a cached tree the request is skipped, and the indicator, which was never started,
        // is only hidden.
        classifyInfoList = UserInfoCache.getInstance().getClassifyInfoList();
        if (classifyInfoList == null || classifyInfoList.size() == 0) {
            getAllClassification();
        } else {
            iv_loading.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * iv_loading's background must be an AnimationDrawable, because of the cast.
     */
    private void loading(boolean show) {
        AnimationDrawable animation = (AnimationDrawable) iv_loading.getBackground();
        if (show) {
            iv_loading.setVisibility(View.VISIBLE);
            animation.start();
        } else {
            iv_loading.setVisibility(View.GONE);
            animation.stop();
        }

    }

    /**
     * For the clear button, setText(null) also fires afterTextChanged with empty text, which hides
     * the button and empties the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancel:
                //退出
                dismiss();
                break;
            case R.id.iv_clear:
                //清除
                et_search.setText(null);
                adapter.setData(null);
                break;
        }
    }

    /**
     * Top-level categories. While this is null or empty, search leaves the list unchanged.
     */
    private List<ClassifyAllResponse.ClassifyInfo> classifyInfoList;

    private void getAllClassification() {
        loading(true);
        HttpManager.post()
                .url(WebAPI.GETPRODUCTALLS)
                .execute(new HttpManager.ResponseCallback<ClassifyAllResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String string) {
                        loading(false);
                        ToastUtil.getInstance().show(string);
                    }

                    // The tree goes into the shared cache so later dialogs skip the request; text
                    // typed before it arrives finds nothing.
                    @Override
                    public void onSuccess(ClassifyAllResponse data) {
                        loading(false);
                        UserInfoCache.getInstance().setClassifyInfoList(data.data);
                        classifyInfoList = data.data;
                    }
                });

    }

    private class ClassifyAdapter extends RecyclerView.Adapter<VH> {

        private List list;

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            FrameLayout root = new FrameLayout(context);
            // Each row is 160 px tall, with the text 30 px from the left and a 1 px divider along
            // the bottom.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 160);
            root.setLayoutParams(params);

            TextView tv_search_result = new TextView(context);
            tv_search_result.setTextColor(0xff666666);
            tv_search_result.setTextSize(14);

            FrameLayout.LayoutParams tv_params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            tv_params.leftMargin = 30;
            root.addView(tv_search_result, tv_params);

            View bottom_line = new View(context);
            bottom_line.setBackgroundColor(0xffe0e0e0);
            int height = 1;
            root.addView(bottom_line, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));

            ViewHolder viewHolder = new ViewHolder(root);
            viewHolder.text = tv_search_result;
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            holder.bindData(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public void setData(List data) {
            this.list = data;
            notifyDataSetChanged();
        }

        private class ViewHolder extends VH implements View.OnClickListener {

            TextView text;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Casts the host activity to GoodsClassificationActivity. It passes the root
             * category's label_sys_id, or the entry's own when ancestor is null; bindData sets
             * ancestor before the row can be tapped.
             */
            @Override
            public void onClick(View v) {
                ClassifyAllResponse.ClassifyInfo info = (ClassifyAllResponse.ClassifyInfo) itemView.getTag();
                ((GoodsClassificationActivity) getActivity()).complete(text.getText().toString(),
                        info.ancestor == null ? info.label_sys_id : info.ancestor.label_sys_id, info.serial_no);
            }

            /**
             * Collects the entry and each parent up to one without a parent, then writes them root
             * first. For example, C under B under A gives parentInfo [C, B, A], ancestor A and the
             * text A>B>C; a top-level entry is its own ancestor.
             */
            @Override
            public void bindData(Object data) {
                ClassifyAllResponse.ClassifyInfo info = (ClassifyAllResponse.ClassifyInfo) data;
                itemView.setTag(data);

                List<ClassifyAllResponse.ClassifyInfo> parentInfo = new ArrayList<>();
                ClassifyAllResponse.ClassifyInfo temp = info;
                while (temp != null) {
                    parentInfo.add(temp);
                    temp = temp.parent;
                }
                if (parentInfo.size() > 0) {
                    info.ancestor = parentInfo.get(parentInfo.size() - 1);
                }

                //1 > 2 > 3 >4
                StringBuilder builder = new StringBuilder();
                for (int i = parentInfo.size() - 1; i >= 0; i--) {
                    builder.append(parentInfo.get(i).cate_sys_name_alias);
                    if (i > 0) {
                        builder.append('>');
                    }
                }
                text.setText(builder.toString());
            }
        }
    }

    /**
     * condition and result are shared with recursiveSearch, so search sets both before any walk;
     * each call replaces the previous result list.
     */
    private String condition;
    private List<ClassifyAllResponse.ClassifyInfo> result;

    /**
     * Matching is a case-sensitive substring test. Matches come out depth-first, with a top-level
     * entry ahead of its descendants, and top-level entries get no parent link here.
     */
    private void search(String input) {
        result = new ArrayList<>();
        this.condition = input;

        if (classifyInfoList != null && classifyInfoList.size() > 0) {
            for (ClassifyAllResponse.ClassifyInfo info : classifyInfoList) {
                if (info.cate_sys_name_alias.contains(input)) {
                    result.add(info);
                }
                //递归搜索子级
                recursiveSearch(info);
            }
            adapter.setData(result);
        }
    }

    /**
     * Stops at a null entry or one with no children. Each child's parent is set before the child
     * is tested, so bindData can later rebuild the path, and then the walk descends into that
     * child.
     */
    private void recursiveSearch(ClassifyAllResponse.ClassifyInfo classifyInfo) {
        if (classifyInfo == null || classifyInfo.child == null || classifyInfo.child.size() <= 0) {
            return;
        }

        for (ClassifyAllResponse.ClassifyInfo temp : classifyInfo.child) {
            temp.parent = classifyInfo;
            if (temp.cate_sys_name_alias.contains(condition)) {
                result.add(temp);
            }
            recursiveSearch(temp);
        }
    }
}
