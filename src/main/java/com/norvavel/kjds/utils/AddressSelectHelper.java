/*
 * Loads a province, city and area hierarchy from the "city.json" asset with Gson, flattens it into
 * the three parallel name lists that an OptionsPickerView needs for its linked wheels, and shows
 * the picker. select() is the entry point: the first call parses the asset and then shows the
 * picker, and later calls reuse the parsed lists and the picker built the first time. On confirm,
 * the chosen wheel indices are mapped back to code and name pairs, which are passed to the
 * listener. A parse failure is only printed, so no picker appears and the next select() parses
 * again.
 */
package com.norvavel.kjds.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.google.gson.Gson;
import com.norvavel.kjds.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class AddressSelectHelper {
    private OnSelectListener mOnSelectListener;
    private Context mContext;
    /**
     * list_province is the source for the first wheel; list_city.get(i) holds the city names of
     * province i, and list_area.get(i).get(j) holds the area names of city j in province i, all in
     * the same order as the parsed data.
     */
    private List<Province> list_province;
    private ArrayList<ArrayList<String>> list_city;
    private ArrayList<ArrayList<ArrayList<String>>> list_area;
    /**
     * These three objects are reused and overwritten on every confirm, so a listener that keeps
     * them will see later selections change them.
     */
    private Province.Town province = new Province.Town();
    private Province.Town city = new Province.Town();
    private Province.Town town = new Province.Town();

    public interface OnSelectListener {
        void onSelect(Province.Town province, Province.Town city, Province.Town area);
    }

    public static AddressSelectHelper newInstance(Context mContext) {
        return new AddressSelectHelper(mContext);
    }

    private AddressSelectHelper(Context mContext) {
        this.mContext = mContext;
    }

    private boolean isReady;
    private OptionsPickerView address_pickerView;

    /**
     * The listener is replaced on each call, so only the most recent caller is notified when the
     * user confirms.
     */
    public void select(OnSelectListener listener) {
        mOnSelectListener = listener;
        if (isReady) {
            selectAddres();
        } else {
            parseData();
        }
    }

    private void selectAddres() {
        if (address_pickerView == null) {
            OptionsPickerView.OnOptionsSelectListener address_listener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    if (mOnSelectListener != null) {
                        // options1 and option2 index list_province and its children directly,
                        // which works because parseData built the wheel lists in exactly this
                        // order.
                        province.code = list_province.get(options1).code;
                        province.name = list_province.get(options1).name;
                        city.code = list_province.get(options1).children.get(option2).code;
                        city.name = list_province.get(options1).children.get(option2).name;
                        List<Province.Town> areas = list_province.get(options1).children.get(option2).children;
                        // A city with no areas shows a single blank entry in the third wheel, so
                        // options3 can be 0 while areas is null or empty; for example, null areas
                        // give hasArea false, and the town is returned with empty code and name.
                        boolean hasArea = areas != null && options3 >= 0 && options3 < areas.size();
                        town.code = hasArea ? areas.get(options3).code : "";
                        town.name = hasArea ? areas.get(options3).name : "";
                        mOnSelectListener.onSelect(province, city, town);
                    }
                }
            };

            // The picker is built only once and then cached. It uses fixed colours and sizes,
            // empty unit labels and non-cyclic wheels, and a tap outside the picker dismisses it.
            address_pickerView = new OptionsPickerView.Builder(mContext, address_listener)
                    .setSubmitText(mContext.getString(R.string.ok))
                    .setCancelText(mContext.getString(R.string.cancle))
                    .setTitleText(mContext.getString(R.string.please_select))
                    .setTitleSize(20)
                    .setSubCalSize(18)
                    .setContentTextSize(18)
                    .setTitleColor(0xff1a1a1a)
                    .setSubmitColor(0xff1a1a1a)
                    .setCancelColor(0xff1a1a1a)
                    .setTitleBgColor(0xfff0f0f0)
                    .setBgColor(0xffffffff)
                    .setLabels("", "", "")
                    .isCenterLabel(true)
                    .setCyclic(false, false, false)
                    .setOutSideCancelable(true)
                    .build();

        }

        // The lists are handed to the picker again on every show; the first wheel shows each
        // Province through getPickerViewText, which returns its name.
        address_pickerView.setPicker(list_province, list_city, list_area);
        address_pickerView.show();
    }

    private void parseData() {
        try {
            String JsonContent = getJson("city.json", mContext);
            Gson gson = new Gson();
            ProvinceBean jsonBean = gson.fromJson(JsonContent, ProvinceBean.class);
            // A null jsonBean or data, or a province or city whose children list is null, throws
            // in the loops below; the exception is caught at the end and isReady stays false.
            List<Province> provinceList = jsonBean.data;

            list_province = provinceList;
            list_city = new ArrayList<>();
            list_area = new ArrayList<>();

            for (int i = 0; i < provinceList.size(); i++) {
                ArrayList<String> CityList = new ArrayList<>();
                ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

                for (int j = 0; j < provinceList.get(i).children.size(); j++) {
                    String CityName = provinceList.get(i).children.get(j).name;
                    CityList.add(CityName);

                    ArrayList<String> City_AreaList = new ArrayList<>();
                    List<Province.Town> areaList = provinceList.get(i).children.get(j).children;
                    // An empty or missing area list still gets one "" entry, so the third wheel
                    // has an item and its index stays aligned with the city.
                    if (areaList == null || areaList.size() == 0) {
                        City_AreaList.add("");
                    } else {
                        for (int d = 0; d < areaList.size(); d++) {
                            Province.Town areaChildNode = areaList.get(d);
                            String AreaName = areaChildNode.name;
                            City_AreaList.add(AreaName);
                        }
                    }
                    Province_AreaList.add(City_AreaList);
                }
                list_city.add(CityList);
                list_area.add(Province_AreaList);
            }
            // isReady is set only after every list is built, so a failure part-way through leads
            // to a fresh parse on the next select().
            isReady = true;
            selectAddres();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the asset's lines without separators, which is harmless for JSON because line breaks
     * there are only whitespace. On an IOException it returns whatever was read before the error,
     * possibly "".
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Gson fills the private data field by reflection from the top-level "data" array.
     */
    private class ProvinceBean {
        private List<Province> data;
    }


    /**
     * Implements IPickerViewData so the picker can show the province name.
     */
    public static class Province implements IPickerViewData  {
        private String name;
        private String code;
        private List<City> children;

        @Override
        public String getPickerViewText() {
            return this.name;
        }

        /**
         * Public fields serve both as the JSON shape of an area entry and as the result objects
         * passed to the listener.
         */
        public static class Town {
            public String code;
            public String name;

        }

        private static class City {
            private String name;
            private List<Town> children;
            private String code;
        }
    }
}
