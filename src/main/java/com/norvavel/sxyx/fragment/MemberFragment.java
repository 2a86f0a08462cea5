/*
 * Member directory with a person tab and a company tab, a letter sidebar and a search box. Both
 * lists are fetched at start, flattened from server groups and cached with their group titles as
 * sidebar letters. Switching tabs shows the cached list, reruns the current search or fetches
 * again when the cache is empty. Search filters the current tab's cache: an all-digit key matches
 * phone numbers, and other text matches names or company names without regard to case. The type
 * field is shared by the fragment, the network callbacks, the adapter and its view holders. It
 * decides which fields are shown, searched and dialed.
 */
package com.norvavel.sxyx.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.activity.member.ShopCardActivity;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.base.BaseFragment;
import com.norvavel.sxyx.base.VH;
import com.norvavel.sxyx.bean.MemberResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.SpacingDecoration;
import com.norvavel.sxyx.util.dialog.DialogHelper;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;
import com.norvavel.sxyx.widget.Sidebar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("all")
public class MemberFragment extends BaseFragment implements View.OnClickListener {

    private EditText et_search;
    private ImageView iv_clear;
    private Sidebar sidebar;
    private View layout_empty;
    private TextView tv_letter, tv_selected;
    private RecyclerView rv_member;
    private MemberAdapter adapter;

    /**
     * Flattened members of every group, kept in the server's group order, so members that share a
     * first letter sit next to each other.
     */
    private List<MemberResponse.MemberInfo> list_person, list_company;
    /**
     * One group title per server group, used as the sidebar letters for that tab.
     */
    private String[] letter_person, letter_company;
    private String type;//1:个人 2：公司

    public MemberFragment() {
    }

    public static MemberFragment newInstance() {
        Bundle arguments = new Bundle();
        MemberFragment fragment = new MemberFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_member;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layout_empty = $(R.id.layout_empty);
        rv_member = $(R.id.rv_member);
        tv_letter = $(R.id.tv_letter);
        sidebar = $(R.id.sidebar);
        et_search = $(R.id.et_search);
        iv_clear = $(R.id.iv_clear);

        // The sidebar shows the touched letter in tv_letter as a large overlay.
        sidebar.setTextView(tv_letter);
        sidebar.setOnLetterClickedListener(new Sidebar.OnLetterClickedListener() {
            @Override
            public void onLetterClicked(String letter) {
                // getPositionForChar returns -1 when no member starts with that letter, and the
                // list then scrolls to the top.
                int position = adapter.getPositionForChar(letter);
                rv_member.scrollToPosition(position == -1 ? 0 : position);
            }
        });

        rv_member.setItemViewCacheSize(20);
        rv_member.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_member.addItemDecoration(new SpacingDecoration(0, 16));
        adapter = new MemberAdapter();
        rv_member.setAdapter(adapter);

        // The company label starts as the selected tab, which matches type ending up as "2" below.
        tv_selected = $(R.id.tv_company);
        tv_selected.setOnClickListener(this);
        et_search.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        $(R.id.tv_person).setOnClickListener(this);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the text restores the full cached list of the current tab and hides the
                // no-results layout; the sidebar letters stay as they were.
                if (BaseActivity.isEmpty(charSequence)) {
                    layout_empty.setVisibility(View.GONE);
                    adapter.setDta("1".equals(type) ? list_person : list_company);
                } else {
                    String key = charSequence.toString().trim();
                    search(key);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while there is text to clear.
                iv_clear.setVisibility(BaseActivity.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });

        // Load both lists; the company tab is the one left selected
        type = "1";
        getMemberList(type);
        type = "2";
        getMemberList(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_person:
                type = "1";
                select((TextView) v);
                break;
            case R.id.tv_company:
                type = "2";
                select((TextView) v);
                break;
            case R.id.iv_clear:
                et_search.setText(null);
                break;
        }
    }

    /**
     * The parameter shadows the field. Each response is cached under the type it was requested for
     * and is shown only if the field still equals that type when it arrives. This way the person
     * list loaded at start fills its cache without replacing the company list on screen.
     */
    private void getMemberList(final String type) {
        HttpManager.post().url(WebAPI.GETALLMEMBERSMESS)
                .addParams("type", type)
                .execute(new HttpManager.ResponseCallback<MemberResponse>() {
                    @Override
                    public void onError(String msg) {
                    }

                    @Override
                    public void onFail() {
                    }

                    @Override
                    public void onSuccess(MemberResponse response) {
                        // A null body leaves both caches as they were; onError and onFail also
                        // change nothing.
                        if (response.data == null) {
                            return;
                        }
                        try {
                            List<MemberResponse.MemberInfo> body;
                            MemberResponse.MemberGroup group;
                            List<MemberResponse.MemberInfo> members = new ArrayList<>();
                            // Example: groups titled "A" with 3 members and "B" with 2 give
                            // members of size 5 and letter ["A", "B"].
                            String[] letter = new String[response.data.size()];
                            for (int i = 0; i < response.data.size(); i++) {
                                group = response.data.get(i);
                                body = group.body;
                                members.addAll(body);
                                letter[i] = group.title;
                            }
                            if ("1".equals(type)) {
                                list_person = members;
                                letter_person = letter;
                            } else {
                                list_company = members;
                                letter_company = letter;
                            }
                            // Compares against the field, which may have changed since the request
                            // was sent, to decide whether this list is the one on screen.
                            if (type.equals(MemberFragment.this.type)) {
                                adapter.setDta(members);
                                sidebar.setLetters(letter);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    private void search(String key) {
        List<MemberResponse.MemberInfo> members = "1".equals(type)
                ? list_person
                : list_company;
        // With nothing cached for the current tab, the search leaves the list and the no-results
        // layout untouched.
        if (members == null || members.size() <= 0) {
            return;
        }
        try {
            List<MemberResponse.MemberInfo> list_search = new ArrayList<>();
            // An all-digit key searches phone numbers, using tel on the company tab and mobile on
            // the person tab. Example: "138" matches any number containing 138 anywhere.
            if (Pattern.matches("[0-9]*", key)) {
                Pattern pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE);
                for (int i = 0; i < members.size(); i++) {
                    MemberResponse.MemberInfo memberInfo = members.get(i);
                    String phone = "2".equals(type) ? memberInfo.tel : memberInfo.mobile;
                    if (phone != null && pattern.matcher(phone).find()) {
                        list_search.add(memberInfo);
                    }
                }
            } else {
                // The key is quoted, so characters such as '.' or '+' match literally, not as
                // regex syntax.
                Pattern pattern = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
                for (int i = 0; i < members.size(); i++) {
                    MemberResponse.MemberInfo memberInfo = members.get(i);
                    String keyword = "2".equals(type) ? memberInfo.company : memberInfo.name;
                    if (keyword != null && pattern.matcher(keyword).find()) {
                        list_search.add(memberInfo);
                    }
                }
            }
            Log.e("search()", "size: " + list_search.size());
            // The no-results layout is shown only when the filter matched nothing.
            layout_empty.setVisibility(list_search.size() == 0 ? View.VISIBLE : View.GONE);
            adapter.setDta(list_search);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void select(TextView tv) {
        // Tapping the tab that is already selected does nothing. Otherwise the tapped label takes
        // the selected style and the old one goes back to the unselected colors.
        if (tv_selected == tv) {
            return;
        }
        tv.setTextColor(0xFFFFFFFF);
        tv.setBackgroundDrawable(null);
        tv_selected.setTextColor(0xFF2C83F2);
        tv_selected.setBackgroundColor(0xFFEFEFF4);
        tv_selected = tv;

        // When the new tab's cache has members, the full list or the search result is shown. When
        // it is null or empty, the list is fetched, and the callback shows it because type already
        // matches.
        if ("1".equals(type) && list_person != null && list_person.size() > 0) {
            if (BaseActivity.isEmpty(et_search.getText())) {
                adapter.setDta(list_person);
                sidebar.setLetters(letter_person);
            } else {
                search(et_search.getText().toString().trim());
            }
        } else if ("2".equals(type) && list_company != null && list_company.size() > 0) {
            if (BaseActivity.isEmpty(et_search.getText())) {
                adapter.setDta(list_company);
                sidebar.setLetters(letter_company);
            } else {
                search(et_search.getText().toString().trim());
            }
        } else {
            getMemberList(type);
        }
    }

    private class MemberAdapter extends RecyclerView.Adapter<VH> {

        private List<MemberResponse.MemberInfo> mList;

        /**
         * Keeps the given list reference itself, often a cache list, and redraws every row.
         */
        void setDta(List<MemberResponse.MemberInfo> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        /**
         * Linear scan for the first row whose first letter matches. This is correct as a section
         * start because each letter's members are contiguous.
         */
        int getPositionForChar(String letter) {
            if (mList != null && mList.size() > 0) {
                for (int i = 0; i < mList.size(); i++) {
                    String nameLetter = mList.get(i).name_first_letter;
                    if (letter.equals(nameLetter)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            try {
                holder.bindData(mList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        private class ViewHolder extends VH implements View.OnClickListener {

            ImageView iv_image, iv_phone;
            TextView tv_index, tv_name, tv_support;

            ViewHolder(View itemView) {
                super(itemView);

                iv_image = $(R.id.iv_image);
                iv_phone = $(R.id.iv_phone);
                tv_index = $(R.id.tv_index);
                tv_name = $(R.id.tv_name);
                tv_support = $(R.id.tv_support);

                iv_phone.setClickable(true);
                iv_phone.setOnClickListener(this);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shop card opens with the tab type current at tap time, together with
                        // the tapped member's id.
                        MemberResponse.MemberInfo info = mList.get(getAdapterPosition());
                        ShopCardActivity.start(v.getContext(), info.id, type);
                    }
                });
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_phone) {
                    DialogHelper.show(getActivity(), "确定要拨打电话吗?", "拨打", "取消",
                            new DialogHelper.DialogHelperCallback() {
                                @Override
                                public void onConfirm() {
                                    // Dials mobile on the person tab and tel on the company tab,
                                    // the same fields search matches on.
                                    String mobile = "1".equals(type)
                                            ? mList.get(getAdapterPosition()).mobile
                                            : mList.get(getAdapterPosition()).tel;
                                    // ACTION_DIAL opens the dialer with the number filled in; the
                                    // user still has to place the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            }

            @Override
            public void bindData(Object data) {
                int position = getAdapterPosition();
                MemberResponse.MemberInfo memberInfo = (MemberResponse.MemberInfo) data;
                // The letter header shows only on the first row of each letter run. Example: rows
                // 0–2 starting with "A" and row 3 with "B" show headers on rows 0 and 3.
                if (getPositionForChar(memberInfo.name_first_letter) == position) {
                    tv_index.setText(memberInfo.name_first_letter);
                    tv_index.setVisibility(View.VISIBLE);
                } else {
                    tv_index.setVisibility(View.GONE);
                }
                // Person rows show name and signature, and company rows show company name and
                // business.
                if ("1".equals(type)) {
                    tv_name.setText(memberInfo.name);
                    tv_support.setText(memberInfo.signature);
                } else {
                    tv_name.setText(memberInfo.company);
                    tv_support.setText(memberInfo.business);
                }
                // Members without a logo URL get the default head image, drawn as a circle like
                // real logos.
                if (!BaseActivity.isEmpty(memberInfo.logo_url)) {
                    ImageLoaderImpl.getInstance().displayCircle(memberInfo.logo_url, iv_image, R.mipmap.iv_head);
                } else {
                    ImageLoaderImpl.getInstance().displayCircle(R.mipmap.iv_head, iv_image);
                }
            }
        }
    }
}
