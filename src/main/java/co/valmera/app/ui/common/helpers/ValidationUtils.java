package co.valmera.app.ui.common.helpers;

import android.text.TextUtils;

public class ValidationUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !TextUtils.isEmpty(text.trim());
    }

    /** A count is valid when it is not negative (-1 stands for "not given"). */
    public static boolean isValid(int count) {
        return count >= 0;
    }
}
