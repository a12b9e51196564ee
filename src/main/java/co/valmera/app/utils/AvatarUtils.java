package co.valmera.app.utils;

import android.view.View;
import android.view.ViewGroup;

public class AvatarUtils {
    /** Turns touch off (or back on) for a view and everything inside it. */
    public static void setTouchDisabled(View view, boolean disabled) {
        view.setEnabled(!disabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) setTouchDisabled(group.getChildAt(i), disabled);
        }
    }
}
