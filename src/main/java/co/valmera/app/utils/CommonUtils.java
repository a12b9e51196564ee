package co.valmera.app.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import co.valmera.app.data.model.base.NameId;

public class CommonUtils {
    public static String getBatchesSelectedText(Context context, int count) {
        return count == 0 ? "No batch selected" : count == 1 ? "1 batch selected" : count + " batches selected";
    }

    /** The amount with its tax: taxType 1 adds taxValue percent, any other type adds nothing. */
    public static double getAmountAfterTax(double amount, int taxType, double taxValue) {
        return taxType == 1 ? amount + amount * taxValue / 100 : amount;
    }

    /** A date from one pattern to another (GMT in, device zone out); the text as it is if it doesn't parse. */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.ENGLISH);
            from.setTimeZone(TimeZone.getTimeZone("GMT"));
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(from.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** The items' names, comma separated. */
    public static String joinNames(ArrayList<NameId> items) {
        ArrayList<String> names = new ArrayList<>();
        for (NameId item : items) names.add(item.getName());
        return TextUtils.join(", ", names);
    }
}
