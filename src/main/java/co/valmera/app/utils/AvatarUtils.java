package co.valmera.app.utils;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import co.valmera.imperial.R;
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

    /** A user's picture, or the plain avatar when they have none; the name is read out for it. */
    public static void loadAvatar(ImageView imageView, String imageUrl, String name) {
        imageView.setContentDescription(name);
        Glide.with(imageView.getContext()).load(imageUrl).placeholder(R.drawable.ic_user).into(imageView);
    }
}
