/*
 * Looks up NewFolderActivity's view fields in a layout root, failing when a required view is
 * missing, and routes taps on the category row to onSelectCategoryClicked; unbind clears the
 * fields and that listener once.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.imperial.R;

public class NewFolderActivity_ViewBinding implements Unbinder {
  public NewFolderActivity target;

  public View selectCategoryView;

  public NewFolderActivity_ViewBinding(final NewFolderActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.et_folder_name = Utils.findRequiredViewAsType(source, R.id.et_folder_name, "field 'et_folder_name'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ll_select_category, "field 'll_select_category' and method 'onSelectCategoryClicked'");
    target.ll_select_category = view;
    selectCategoryView = view;
    // Debounced, so quick repeated taps on the row do not each start a fetch or open the selector.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCategoryClicked();
      }
    });
    target.tv_categories = Utils.findRequiredViewAsType(source, R.id.tv_categories, "field 'tv_categories'", TextView.class);
  }

  @Override
  public void unbind() {
    NewFolderActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.et_folder_name = null;
    target.ll_select_category = null;
    target.tv_categories = null;

    // selectCategoryView is kept separately so its listener can still be removed after the
    // target's fields are nulled.
    selectCategoryView.setOnClickListener(null);
    selectCategoryView = null;
  }
}
