/*
 * Exposes the activity_ezread_plus_contents layout as typed fields: a divider, a close icon, a
 * title row with date and title labels, and a RecyclerView of articles, all under a
 * ConstraintLayout root. The one-argument inflate delegates to the three-argument one, which
 * builds the tree and passes its root to bind. bind finds the six children by id and hands them to
 * the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.views.EvrorexTextViewHindBold;
import com.evrorex.maglibrary.views.EvrorexTextViewHindRegular;

public final class EzreadPlusContentsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so any widget class under R.id.divider satisfies bind's lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final RecyclerView recyclerArticles;

  @NonNull
  public final EvrorexTextViewHindRegular textDate;

  @NonNull
  public final EvrorexTextViewHindBold textTitle;

  private EzreadPlusContentsBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView imgClose, @NonNull LinearLayout layoutTitle,
      @NonNull RecyclerView recyclerArticles, @NonNull EvrorexTextViewHindRegular textDate,
      @NonNull EvrorexTextViewHindBold textTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.imgClose = imgClose;
    this.layoutTitle = layoutTitle;
    this.recyclerArticles = recyclerArticles;
    this.textDate = textDate;
    this.textTitle = textTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EzreadPlusContentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and false: nothing is attached, and the inflater builds no
    // layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EzreadPlusContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so it returns the layout root itself; when attachToParent is
    // true, the addView below does the attaching and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_ezread_plus_contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EzreadPlusContentsBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.layout_title;
      LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.recycler_articles;
      RecyclerView recyclerArticles = ViewBindings.findChildViewById(rootView, id);
      if (recyclerArticles == null) {
        break missingId;
      }

      id = R.id.text_date;
      EvrorexTextViewHindRegular textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_title;
      EvrorexTextViewHindBold textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Every lookup succeeded to reach here; the cast requires the layout's top element to be a
      // ConstraintLayout.
      return new EzreadPlusContentsBinding((ConstraintLayout) rootView, divider, imgClose,
          layoutTitle, recyclerArticles, textDate, textTitle);
    }
    // Example: with text_date absent, the first four lookups pass, id is left at R.id.text_date,
    // and the message reads "Missing required view with ID: <package>:id/text_date".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
