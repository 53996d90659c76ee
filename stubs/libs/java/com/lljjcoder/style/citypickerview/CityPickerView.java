// Stand-in for the lljjcoder city picker library, which no registry serves: a dialog with three
// wheels (province, city, district) over the small region list in res/raw/liji_regions.txt,
// opened at the configured province and city; reports the three picks, or the cancel.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CityPickerView {
    private Context context;
    private final List<ProvinceBean> provinces = new ArrayList<>();
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    /** Keeps the context the dialog opens in and reads the region list. */
    public void init(Context context) {
        this.context = context;
        int id = context.getResources().getIdentifier("liji_regions", "raw", context.getPackageName());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(id), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] codeAndName = line.trim().split(" ", 2);
                if (line.startsWith("#") || codeAndName.length < 2) {
                    continue;
                }
                if (line.startsWith("    ")) {
                    last(last(provinces).cities).districts.add(new DistrictBean(codeAndName[0], codeAndName[1]));
                } else if (line.startsWith("  ")) {
                    last(provinces).cities.add(new CityBean(codeAndName[0], codeAndName[1]));
                } else {
                    provinces.add(new ProvinceBean(codeAndName[0], codeAndName[1]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("城市数据读取失败", e);
        }
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * This stub opens an AlertDialog of NumberPickers, where the library shows its own wheel views
     * in a PopupWindow at the foot of the screen.
     */
    public void showCityPicker() {
        final NumberPicker provinceWheel = new NumberPicker(context);
        final NumberPicker cityWheel = new NumberPicker(context);
        final NumberPicker districtWheel = new NumberPicker(context);
        LinearLayout wheels = new LinearLayout(context);
        for (NumberPicker wheel : new NumberPicker[]{provinceWheel, cityWheel, districtWheel}) {
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(provinceWheel, provinces, indexOf(provinces, config.province), config.provinceCyclic);
        final Runnable cityChanged = new Runnable() {
            @Override
            public void run() {
                CityBean city = provinces.get(provinceWheel.getValue()).cities.get(cityWheel.getValue());
                fill(districtWheel, city.districts, 0, config.districtCyclic);
            }
        };
        final Runnable provinceChanged = new Runnable() {
            @Override
            public void run() {
                List<CityBean> cities = provinces.get(provinceWheel.getValue()).cities;
                fill(cityWheel, cities, indexOf(cities, config.city), config.cityCyclic);
                cityChanged.run();
            }
        };
        provinceChanged.run();
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                provinceChanged.run();
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cityChanged.run();
            }
        });
        new AlertDialog.Builder(context)
                .setTitle("选择地区")
                .setView(wheels)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProvinceBean province = provinces.get(provinceWheel.getValue());
                        CityBean city = province.cities.get(cityWheel.getValue());
                        listener.onSelected(province, city, city.districts.get(districtWheel.getValue()));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /** Shows the names of the items on the wheel, the given one picked. */
    private static void fill(NumberPicker wheel, List<?> items, int picked, boolean cyclic) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).toString();
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(picked);
        wheel.setWrapSelectorWheel(cyclic);
    }

    /** The place of the item with that name, or the first when none has it. */
    private static int indexOf(List<?> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toString().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
