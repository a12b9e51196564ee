/*
 * Single callback that receives a bottom sheet's DTO and a string tag.
 */
package co.valmera.app.ui.common.bottomsheet;

import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO;

public interface FolderActionListener {
    void onSheetAction(MyBottomSheetDTO data, String tag);
}
