/*
 * Loads the ship companies, groups them under an index character derived from each ship name, and
 * shows them in a list with a letter sidebar and a search box. getData builds shipList as the full
 * grouped list, with a header entry (type -1) before each group, and saves the group characters in
 * letters_array. search rebuilds the same shape from the matching entries, and clearing the search
 * text restores both saved values. Tapping a sidebar letter scrolls to the position the adapter
 * reports for that character.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.baselibrary.util.ToastUtil;
import com.norvavel.kdb.widget.Sidebar;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.adapter.ShipCompanyAdapter;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.bean.CompanyResponse;
import com.norvavel.sxyx.http.HttpManager;
import com.norvavel.sxyx.http.WebAPI;
import com.norvavel.sxyx.util.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShipCompanyActivity extends BaseActivity implements View.OnClickListener {
    private Sidebar sidebar;
    private ShipCompanyAdapter adapter;
    /**
     * Full grouped list, header entries included; search reads from it, and an empty query puts it
     * back on screen.
     */
    private List<CompanyResponse.CompanyInfo> shipList;

    public static void start(Context context){
        context.startActivity(new Intent(context, ShipCompanyActivity.class));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        TextView tv_title = $(R.id.tv_title);
        tv_title.setText(getString(R.string.shipment_query));
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        final RecyclerView rv_company = $(R.id.rv_company);
        rv_company.setLayoutManager(linearLayoutManager);
        adapter = new ShipCompanyAdapter();
        rv_company.setAdapter(adapter);
        sidebar = $(R.id.sidebar);
        TextView tv_letter = $(R.id.tv_letter);
        sidebar.setTextView(tv_letter);
        sidebar.setOnLetterClickedListener(new Sidebar.OnLetterClickedListener() {
            @Override
            public void onLetterClicked(String letter) {
                // Scrolls to the group's position. Every position except the first is placed 200
                // pixels below the top edge.
                int position = adapter.getPositionForChar(letter);
                rv_company.stopScroll();
                // While the list's layout is frozen, the sidebar tap skips the scroll.
                if (!rv_company.isLayoutFrozen()) {
                    linearLayoutManager.scrollToPositionWithOffset(position, position > 0 ? 200 : 0);
                }
            }
        });
        EditText et_search = $(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the full letter set and the full list; otherwise the trimmed
                // text is searched. Text made only of spaces therefore becomes an empty pattern,
                // which matches every ship name.
                if (isEmpty(s)) {
                    sidebar.setLetters(letters_array);
                    adapter.setData(shipList);
                } else {
                    search(s.toString().trim());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        $(R.id.iv_back).setOnClickListener(this);
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    public void getData() {
        HttpManager.post()
                .url(WebAPI.GETSHIPCOMPANY)
                .execute(new HttpManager.ResponseCallback<CompanyResponse>() {
                    @Override
                    public void onFail() {
                        loading(false);
                        ToastUtil.getInstance().showNetError();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        loading(false);
                        ToastUtil.getInstance().show(errorMsg);
                    }

                    @Override
                    public void onSuccess(CompanyResponse response) {
                        loading(false);
                        if (response != null && response.data != null) {
                            List<CompanyResponse.CompanyInfo> list = response.data;
                            // Each company gets its head character from its ship name, and sorting
                            // uses it. A response with null data never reaches this loop.
                            for (CompanyResponse.CompanyInfo info : list) {
                                info.character = CharacterParser.getHeadChar(info.ship_name);
                            }
                            // Collections.sort is stable, so companies with the same character
                            // keep the server's order inside their group.
                            Collections.sort(list, new Comparator<CompanyResponse.CompanyInfo>() {
                                @Override
                                public int compare(CompanyResponse.CompanyInfo o1, CompanyResponse.CompanyInfo o2) {
                                    return o1.character.compareTo(o2.character);
                                }
                            });
                            // Builds the grouped list. Whenever the character changes, a header
                            // carrying that character is inserted and the character is added to
                            // the sidebar letters. For example, characters A, A, B give header A,
                            // a1, a2, header B, b1.
                            shipList = new ArrayList<>(list.size());
                            List<String> letters = new ArrayList<>();
                            String character = null;
                            for (CompanyResponse.CompanyInfo info : list) {
                                if (!info.character.equals(character)) {
                                    character = info.character;
                                    CompanyResponse.CompanyInfo header = new CompanyResponse.CompanyInfo();
                                    header.type = -1;
                                    header.character = character;
                                    shipList.add(header);
                                    letters.add(character);
                                    // The entry just before each new header, which is the last
                                    // entry of the previous group, is marked hideLine. The first
                                    // header has nothing before it, hence the size check. In the
                                    // example above, a2 gets hideLine.
                                    if (shipList.size() > 1) {
                                        shipList.get(shipList.size() - 2).hideLine = true;
                                    }
                                }
                                shipList.add(info);
                            }
                            letters_array = letters.toArray(new String[letters.size()]);
                            sidebar.setLetters(letters_array);
                            sidebar.setVisibility(View.VISIBLE);
                            adapter.setData(shipList);
                        }
                    }
                });
    }
    /**
     * Letters of the full list, kept so the sidebar can be reset when the search text is cleared.
     */
    private String[] letters_array;

    /**
     * Does nothing until the first load has filled shipList.
     */
    private void search(String str) {
        if (shipList == null || shipList.size() == 0) {
            return;
        }
        try {
            ArrayList<CompanyResponse.CompanyInfo> infos = new ArrayList<CompanyResponse.CompanyInfo>();
            // The query is used as a case-insensitive regular expression found anywhere in the
            // ship name, so characters such as "." act as patterns. Text that is not a valid
            // expression throws and ends in the catch below, which shows a toast.
            Pattern p = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
            for (CompanyResponse.CompanyInfo info : shipList) {
                // Header entries are built without a ship_name, so this skips them and only real
                // companies can match.
                if (info != null && info.ship_name != null) {
                    if (!isEmpty(info.ship_name)) {
                        Matcher m = p.matcher(info.ship_name);
                        if (m.find()) {
                            infos.add(info);
                        }
                    }
                }
            }
            List<CompanyResponse.CompanyInfo> list = null;
            // With no matches, list stays null, the adapter is given null, and the sidebar keeps
            // its previous letters.
            if (infos.size() > 0) {
                Collections.sort(infos, new Comparator<CompanyResponse.CompanyInfo>() {
                    @Override
                    public int compare(CompanyResponse.CompanyInfo o1, CompanyResponse.CompanyInfo o2) {
                        return o1.character.compareTo(o2.character);
                    }
                });
                list = new ArrayList<>(infos.size());
                String character = null;
                List<String> letters = new ArrayList<>();
                for (CompanyResponse.CompanyInfo info : infos) {
                    if (!info.character.equals(character)) {
                        character = info.character;
                        CompanyResponse.CompanyInfo header = new CompanyResponse.CompanyInfo();
                        header.type = -1;
                        header.character = info.character;
                        list.add(header);
                        letters.add(character);
                        // Applies the same header and hideLine rule as getData, but only to the
                        // matches.
                        if (list.size() > 1) {
                            list.get(list.size() - 2).hideLine = true;
                        }
                    }
                    list.add(info);
                }
                sidebar.setLetters(letters.toArray(new String[letters.size()]));
            }
            Log.e("search()","size: "+infos.size()+infos);
            adapter.setData(list);
        } catch (Exception e) {
            ToastUtil.getInstance().show("出错了");
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_ship_company;
    }
}
