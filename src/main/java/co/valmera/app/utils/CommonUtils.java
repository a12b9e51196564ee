package co.valmera.app.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;

public class CommonUtils {
    /** The items' names, comma separated. */
    public static String joinNames(ArrayList<NameId> items) {
        ArrayList<String> names = new ArrayList<>();
        for (NameId item : items) names.add(item.getName());
        return TextUtils.join(", ", names);
    }
}
