/*
 * Maps the activity_library_picker screen, a ConstraintLayout root, to fifteen typed child views:
 * a toolbar and title, back controls, search controls, a RecyclerView with a progress view, two
 * error panels with their text labels, and two retry icons. Both inflate overloads reach bind,
 * which looks the children up by id in a fixed order. It stops at the first absent one and throws
 * with its resource name; otherwise it passes all fifteen to the private constructor. Instances
 * exist only through bind and every field is final, so a binding always refers to one fixed set of
 * views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.views.MProgress;
import com.evrorex.maglibrary.views.EvrorexTextViewHindSemiBold;

public final class LibraryPickerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnSearch;

  /**
   * Bound to R.id.img_back, while layoutBack below comes from R.id.layoutBack; the two ids are
   * spelled in different styles and must match the layout exactly.
   */
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgPagingRetry;

  @NonNull
  public final ImageView imgRetry;

  @NonNull
  public final LinearLayout layoutBack;

  @NonNull
  public final LinearLayout layoutError;

  /**
   * Despite the layout prefix this is a TextView, bound from R.id.layout_error_text independently
   * of the layoutError LinearLayout; bind does not check that it sits inside that panel.
   */
  @NonNull
  public final TextView layoutErrorText;

  @NonNull
  public final LinearLayout layoutPagingError;

  @NonNull
  public final TextView layoutPagingErrorText;

  @NonNull
  public final MProgress progress;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Typed as the AppCompat SearchView from androidx, so a platform android.widget.SearchView under
   * R.id.searchView would fail bind's assignment with ClassCastException.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final LinearLayout searchlayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final EvrorexTextViewHindSemiBold txtTitle;

  private LibraryPickerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnSearch,
      @NonNull ImageView imgBack, @NonNull ImageView imgPagingRetry, @NonNull ImageView imgRetry,
      @NonNull LinearLayout layoutBack, @NonNull LinearLayout layoutError,
      @NonNull TextView layoutErrorText, @NonNull LinearLayout layoutPagingError,
      @NonNull TextView layoutPagingErrorText, @NonNull MProgress progress,
      @NonNull RecyclerView recycler, @NonNull SearchView searchView,
      @NonNull LinearLayout searchlayout, @NonNull MaterialToolbar toolbar,
      @NonNull EvrorexTextViewHindSemiBold txtTitle) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.imgBack = imgBack;
    this.imgPagingRetry = imgPagingRetry;
    this.imgRetry = imgRetry;
    this.layoutBack = layoutBack;
    this.layoutError = layoutError;
    this.layoutErrorText = layoutErrorText;
    this.layoutPagingError = layoutPagingError;
    this.layoutPagingErrorText = layoutPagingErrorText;
    this.progress = progress;
    this.recycler = recycler;
    this.searchView = searchView;
    this.searchlayout = searchlayout;
    this.toolbar = toolbar;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the inflater builds no layout params for
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given false so it returns the layout root; the optional attach happens by
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_library_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryPickerBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.btn_search;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.img_paging_retry;
      ImageView imgPagingRetry = ViewBindings.findChildViewById(rootView, id);
      if (imgPagingRetry == null) {
        break missingId;
      }

      id = R.id.img_retry;
      ImageView imgRetry = ViewBindings.findChildViewById(rootView, id);
      if (imgRetry == null) {
        break missingId;
      }

      id = R.id.layoutBack;
      LinearLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.layout_error;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layout_error_text;
      TextView layoutErrorText = ViewBindings.findChildViewById(rootView, id);
      if (layoutErrorText == null) {
        break missingId;
      }

      id = R.id.layout_paging_error;
      LinearLayout layoutPagingError = ViewBindings.findChildViewById(rootView, id);
      if (layoutPagingError == null) {
        break missingId;
      }

      id = R.id.layout_paging_error_text;
      TextView layoutPagingErrorText = ViewBindings.findChildViewById(rootView, id);
      if (layoutPagingErrorText == null) {
        break missingId;
      }

      // Typed as MProgress; bind relies only on the id lookup and the assignment, so any other
      // class under R.id.progress throws ClassCastException here.
      id = R.id.progress;
      MProgress progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.searchlayout;
      LinearLayout searchlayout = ViewBindings.findChildViewById(rootView, id);
      if (searchlayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      EvrorexTextViewHindSemiBold txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Only reached after all fifteen lookups return non-null views; the argument order must
      // match the constructor's parameter order, since several neighbouring parameters share a
      // type and a swap would still compile.
      return new LibraryPickerBinding((ConstraintLayout) rootView, btnSearch, imgBack,
          imgPagingRetry, imgRetry, layoutBack, layoutError, layoutErrorText, layoutPagingError,
          layoutPagingErrorText, progress, recycler, searchView, searchlayout, toolbar, txtTitle);
    }
    // Example: if the layout lacks searchlayout, the twelve lookups before it succeed, id holds
    // R.id.searchlayout, and the message ends with "<package>:id/searchlayout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
