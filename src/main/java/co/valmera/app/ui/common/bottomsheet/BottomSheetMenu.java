/*
 * Builds the sheet's rows from the list given to show, one text row per item. show stores the
 * items before handing the sheet to the fragment manager, so onCreateView finds them when it
 * builds the rows.
 */
package co.valmera.app.ui.common.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;
import co.valmera.imperial.R;

/** A menu of actions in a bottom sheet; a tapped row goes to the listener with the sheet's tag. */
public class BottomSheetMenu extends BottomSheetDialogFragment {
    private final FragmentManager fragmentManager;
    private final FolderActionListener listener;
    private ArrayList<MyBottomSheetDTO> items = new ArrayList<>();

    public BottomSheetMenu(FragmentManager fragmentManager, FolderActionListener listener, boolean cancelable) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    public void show(ArrayList<MyBottomSheetDTO> items, String tag) {
        this.items = items;
        show(fragmentManager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // An empty list gives an empty sheet. The row layout's root must be a TextView for the
        // cast to work. Inflating without attaching lets addView place each row once, with the
        // list's layout parameters.
        for (MyBottomSheetDTO item : items) {
            TextView row = (TextView) inflater.inflate(R.layout.item_sheet_option, list, false);
            row.setText(item.getTitle());
            // The icon is a drawable resource drawn to the left of the title; the zeros leave the
            // other sides without a drawable.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
            row.setOnClickListener(v -> listener.onSheetAction(item, getTag()));
            list.addView(row);
        }
        return list;
    }
}
