/*
 * Wraps the activity_edzter_content_list layout, rooted at a CoordinatorLayout, with typed
 * references to a back icon, a RecyclerView for contents, a heading label and a no-internet label.
 * Either inflate overload ends in bind, which looks the four children up by id and builds the
 * binding only when all are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.views.EvrorexTextViewHindRegular;
import com.evrorex.maglibrary.views.EvrorexTextViewHindSemiBold;

public final class EdzterContentListBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final RecyclerView recyclerViewContents;

  @NonNull
  public final EvrorexTextViewHindSemiBold textView2;

  @NonNull
  public final EvrorexTextViewHindRegular txtNoInternet;

  private EdzterContentListBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView imgBack,
      @NonNull RecyclerView recyclerViewContents,
      @NonNull EvrorexTextViewHindSemiBold textView2,
      @NonNull EvrorexTextViewHindRegular txtNoInternet) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.recyclerViewContents = recyclerViewContents;
    this.textView2 = textView2;
    this.txtNoInternet = txtNoInternet;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EdzterContentListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; with a null parent the inflater builds no layout
    // params for the root, so they come from whatever container the root is later added to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EdzterContentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below instead of through the inflater, so bind always
    // receives the layout root itself; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_edzter_content_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EdzterContentListBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.recyclerViewContents;
      RecyclerView recyclerViewContents = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContents == null) {
        break missingId;
      }

      id = R.id.textView2;
      EvrorexTextViewHindSemiBold textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.txtNoInternet;
      EvrorexTextViewHindRegular txtNoInternet = ViewBindings.findChildViewById(rootView, id);
      if (txtNoInternet == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a CoordinatorLayout; getRoot hands back
      // this same object.
      return new EdzterContentListBinding((CoordinatorLayout) rootView, imgBack,
          recyclerViewContents, textView2, txtNoInternet);
    }
    // If recyclerViewContents is missing, imgBack has already been found, id equals
    // R.id.recyclerViewContents, and the message reads "Missing required view with ID:
    // <package>:id/recyclerViewContents".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
