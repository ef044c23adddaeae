/*
 * doInBackground copies the starting names and parses the asset into a Province list with Gson.
 * onPostExecute reports failure to the Callback when nothing was loaded and otherwise builds the
 * picker. The three NumberPickers are chained: showCities and showCounties refill the lower
 * columns whenever a higher one changes. The OK button reads the three current values back as
 * indexes into the loaded lists. The task relies on its Activity for the asset, the layout and the
 * dialog.
 */
package com.leaf.catchdolls.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.google.gson.reflect.TypeToken;
import com.leaf.catchdolls.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Loads the province/city/county data from assets/city.json off the main thread, then shows a
 * three-column picker that starts on the names passed to execute(province, city, county) (a name
 * matches an entry it starts, so "广东" selects "广东省"). The pick goes to the Callback; a hidden
 * county column gives a null county.
 */
public class AddressPickTask extends AsyncTask<String, Void, List<AddressPickTask.Province>> {

    /**
     * Both methods are called from onPostExecute or a dialog click, so they run on the main
     * thread.
     */
    public interface Callback {
        void onAddressInitFailed();

        void onAddressPicked(String province, String city, String county);
    }

    /**
     * Gson fills these by field name, so the JSON keys must be name, city and area.
     */
    static class Province {
        String name;
        List<City> city;
    }

    static class City {
        String name;
        List<String> area;
    }

    private final Activity activity;
    private Callback callback;
    /**
     * Hiding only removes the column from view. The province value still drives the lists and is
     * still passed to the callback.
     */
    private boolean hideProvince = false;
    private boolean hideCounty = false;
    /**
     * Starting names, one slot each for province, city and county. A slot left null selects the
     * first entry of its column.
     */
    private String[] selected = new String[3];

    public AddressPickTask(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected List<Province> doInBackground(String... params) {
        // At most three names are used; extra arguments are ignored, and absent ones stay null.
        for (int i = 0; i < params.length && i < 3; i++) {
            selected[i] = params[i];
        }
        try {
            // The whole asset is read into bytes before decoding as UTF-8, so no multibyte
            // character is split at a 4096-byte buffer boundary.
            InputStream in = activity.getAssets().open("city.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return GsonUtils.fromJson(out.toString("UTF-8"), new TypeToken<List<Province>>() {
            }.getType());
        } catch (Exception e) {
            // Any failure, whether a missing asset or malformed JSON, turns into the null result
            // that onPostExecute reports.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Province> provinces) {
        // An empty list also counts as a failure, because showPicker reads provinces.get(p) and p
        // is at least 0.
        if (provinces == null || provinces.isEmpty()) {
            if (callback != null) {
                callback.onAddressInitFailed();
            }
            return;
        }
        showPicker(provinces);
    }

    private void showPicker(final List<Province> provinces) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_address_picker, null);
        final NumberPicker npProvince = view.findViewById(R.id.np_province);
        final NumberPicker npCity = view.findViewById(R.id.np_city);
        final NumberPicker npCounty = view.findViewById(R.id.np_county);
        npProvince.setVisibility(hideProvince ? View.GONE : View.VISIBLE);
        npCounty.setVisibility(hideCounty ? View.GONE : View.VISIBLE);

        String[] provinceNames = new String[provinces.size()];
        for (int i = 0; i < provinceNames.length; i++) {
            provinceNames[i] = provinces.get(i).name;
        }
        int p = indexOf(provinceNames, selected[0]);
        setValues(npProvince, provinceNames, p);
        // Order matters. The province column is set first, its index picks the city list, and the
        // city index returned here picks the county list.
        int c = showCities(npCity, provinces.get(p), selected[1]);
        showCounties(npCounty, provinces.get(p).city.get(c), selected[2]);

        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province resets both lower columns to their first entries, because the
                // starting names apply only to the first display.
                int city = showCities(npCity, provinces.get(newVal), null);
                showCounties(npCounty, provinces.get(newVal).city.get(city), null);
            }
        });
        npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The province is read from its picker, since this listener only knows the city's
                // new value.
                showCounties(npCounty, provinces.get(npProvince.getValue()).city.get(newVal), null);
            }
        });

        new AlertDialog.Builder(activity)
                .setTitle("选择地区")
                .setView(view)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Province province = provinces.get(npProvince.getValue());
                        City city = province.city.get(npCity.getValue());
                        // When the county column is hidden, the callback gets null for the county
                        // even though the column still holds values.
                        String county = hideCounty ? null : city.area.get(npCounty.getValue());
                        if (callback != null) {
                            callback.onAddressPicked(province.name, city.name, county);
                        }
                    }
                })
                .show();
    }

    private int showCities(NumberPicker picker, Province province, String name) {
        String[] names = new String[province.city.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = province.city.get(i).name;
        }
        int index = indexOf(names, name);
        setValues(picker, names, index);
        return index;
    }

    private void showCounties(NumberPicker picker, City city, String name) {
        String[] names = city.area.toArray(new String[city.area.size()]);
        setValues(picker, names, indexOf(names, name));
    }

    private static void setValues(NumberPicker picker, String[] names, int index) {
        // Clearing the displayed values first keeps the old array from being indexed against the
        // new range when the list length changes.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // Each list needs at least one name; the range is 0 to length-1.
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
        // Set after the range, because changing the min or max value recomputes wrapping.
        picker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /** The first name that starts with the given one; 0 if none does. */
    private static int indexOf(String[] names, String name) {
        if (name != null && name.length() > 0) {
            for (int i = 0; i < names.length; i++) {
                // A prefix match where the first hit wins, so with names {"A市", "AB市"} a start of
                // "A" selects index 0.
                if (names[i].startsWith(name)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
