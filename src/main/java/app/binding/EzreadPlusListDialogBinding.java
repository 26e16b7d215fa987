/*
 * Binds the dialog_ezreadplus_list layout, a FrameLayout holding an article RecyclerView and a
 * close icon. inflate creates the views and calls bind, which finds both children by id and
 * throws, naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;

public final class EzreadPlusListDialogBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView articleList;

  @NonNull
  public final ImageView close;

  private EzreadPlusListDialogBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView articleList, @NonNull ImageView close) {
    this.rootView = rootView;
    this.articleList = articleList;
    this.close = close;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EzreadPlusListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding afterwards means bind always gets the FrameLayout root;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_ezreadplus_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EzreadPlusListDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.articleList;
      RecyclerView articleList = ViewBindings.findChildViewById(rootView, id);
      if (articleList == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new EzreadPlusListDialogBinding((FrameLayout) rootView, articleList, close);
    }
    // If articleList is missing, id stays at R.id.articleList and the close lookup is never tried;
    // the message then ends with "<package>:id/articleList".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
