/*
 * Looks up StudyMaterialFragment's view fields in its layout root, failing when a required view is
 * missing, and routes taps on the add, search, sort and filter views to their handlers; unbind clears
 * the fields and those listeners once.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.imperial.R;

/**
 * Implements Unbinder: the constructor fills the target's fields, and unbind undoes that.
 */
public class StudyMaterialFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind sets it to null to mark the bindings as cleared.
   */
  public StudyMaterialFragment target;

  /**
   * The add-folder view, kept so unbind can remove its click listener.
   */
  public View addFolderView;

  /**
   * The tap-to-search view, kept for the same reason.
   */
  public View searchView;

  /**
   * The sort row, kept so its listener can be removed.
   */
  public View sortTypeView;

  /**
   * The filter row, kept so its listener can be removed.
   */
  public View filterView;

  /**
   * source is the root the lookups search. Lookups run in order, and the first required view that
   * is missing throws, leaving the fields after it unset.
   */
  public StudyMaterialFragment_ViewBinding(final StudyMaterialFragment target, View source) {
    this.target = target;

    // Reused for each view that gets both a field and a click handler.
    View view;
    // The description string names the field in the error thrown when the view is missing.
    target.layout_header = Utils.findRequiredView(source, R.id.layout_header, "field 'layout_header'");
    target.layout_section = Utils.findRequiredView(source, R.id.layout_section, "field 'layout_section'");
    view = Utils.findRequiredView(source, R.id.btn_add_folder, "field 'btn_add_folder' and method 'onAddFolderClicked'");
    // castView fails, naming the field, if the view is not a Button.
    target.btn_add_folder = Utils.castView(view, R.id.btn_add_folder, "field 'btn_add_folder'", Button.class);
    addFolderView = view;
    // A debouncing listener ignores a quick repeat tap and then calls the target's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddFolderClicked();
      }
    });
    // Finds the view and checks its type in one step.
    target.rv_study_material = Utils.findRequiredViewAsType(source, R.id.rv_study_material, "field 'rv_study_material'", RecyclerView.class);
    target.rv_external_link = Utils.findRequiredView(source, R.id.rv_external_link, "field 'rv_external_link'");
    target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
    target.ll_no_study_material = Utils.findRequiredView(source, R.id.ll_no_study_material, "field 'll_no_study_material'");
    target.ll_study_material = Utils.findRequiredView(source, R.id.ll_study_material, "field 'll_study_material'");
    target.tv_empty_sub_msg = Utils.findRequiredViewAsType(source, R.id.tv_empty_sub_msg, "field 'tv_empty_sub_msg'", TextView.class);
    target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", TextView.class);
    target.layout_search = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tv_search' and method 'onSearchClicked'");
    target.tv_search = Utils.castView(view, R.id.tv_search, "field 'tv_search'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sort_type, "field 'll_sort_type' and method 'onSortClicked'");
    // Cast to plain View, so the sort row may be any view type.
    target.ll_sort_type = Utils.castView(view, R.id.ll_sort_type, "field 'll_sort_type'", View.class);
    sortTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSortClicked();
      }
    });
    target.tv_sort_type = Utils.findRequiredViewAsType(source, R.id.tv_sort_type, "field 'tv_sort_type'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_filter, "field 'll_filter' and method 'onFilterClick'");
    target.ll_filter = Utils.castView(view, R.id.ll_filter, "field 'll_filter'", View.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFilterClick();
      }
    });
    target.tv_filter = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'tv_filter'", TextView.class);
    // The filter icon is bound but has no click handler; taps go through ll_filter.
    target.iv_filter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'iv_filter'", ImageView.class);
    target.iv_options = Utils.findRequiredViewAsType(source, R.id.iv_options, "field 'iv_options'", ImageView.class);
    target.tv_external_link = Utils.findRequiredViewAsType(source, R.id.tv_external_link, "field 'tv_external_link'", TextView.class);
    target.tv_external_link_name = Utils.findRequiredViewAsType(source, R.id.tv_external_link_name, "field 'tv_external_link_name'", TextView.class);
    target.tv_external_link_owner = Utils.findRequiredViewAsType(source, R.id.tv_external_link_owner, "field 'tv_external_link_owner'", TextView.class);
    target.common_search_view = Utils.findRequiredViewAsType(source, R.id.common_search_view, "field 'common_search_view'", LinearLayout.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
  }

  @Override
  public void unbind() {
    StudyMaterialFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched, so the bound state ends even if a later step fails.
    this.target = null;

    // Nulling every field stops the fragment from holding views after its layout is gone.
    target.layout_header = null;
    target.layout_section = null;
    target.btn_add_folder = null;
    target.rv_study_material = null;
    target.rv_external_link = null;
    target.swipe_refresh_layout = null;
    target.ll_no_study_material = null;
    target.ll_study_material = null;
    target.tv_empty_sub_msg = null;
    target.tv_heading = null;
    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.ll_sort_type = null;
    target.tv_sort_type = null;
    target.ll_filter = null;
    target.tv_filter = null;
    target.iv_filter = null;
    target.iv_options = null;
    target.tv_external_link = null;
    target.tv_external_link_name = null;
    target.tv_external_link_owner = null;
    target.common_search_view = null;
    target.nestedScrollView = null;
    target.tv_title = null;

    // Removes each listener before dropping the view, because those listeners reference the target
    // fragment.
    addFolderView.setOnClickListener(null);
    addFolderView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    sortTypeView.setOnClickListener(null);
    sortTypeView = null;
    filterView.setOnClickListener(null);
    filterView = null;
  }
}
