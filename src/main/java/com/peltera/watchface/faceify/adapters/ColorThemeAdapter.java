package com.peltera.watchface.faceify.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltera.watchface.faceify.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter for the colour themes list: each theme line ("name,color1,...,color9") shows its name
 * and its nine colours as swatches. getItem returns the line itself.
 */
public class ColorThemeAdapter extends ArrayAdapter<String> {

    private static final int COLOR_COUNT = 9;

    public ColorThemeAdapter(Context context, ArrayList<String> themesArrayList) {
        super(context, R.layout.color_theme_item, themesArrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.color_theme_item, parent, false);
        }

        // The colours are the last nine fields, so a name holding a comma still shows whole.
        String[] fields = getItem(position).split(",");
        int firstColor = Math.max(fields.length - COLOR_COUNT, 1);
        ((TextView) row.findViewById(R.id.colorTheme_name))
                .setText(TextUtils.join(",", Arrays.copyOfRange(fields, 0, firstColor)));

        LinearLayout swatches = (LinearLayout) row.findViewById(R.id.colorTheme_swatches);
        swatches.removeAllViews();
        int size = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        for (int i = firstColor; i < fields.length; i++) {
            View swatch = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(1, 1, 1, 1);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(Integer.parseInt(fields[i]));
            swatches.addView(swatch);
        }
        return row;
    }
}
