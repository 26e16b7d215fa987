/*
 * Holds typed references to the close icon, the three option rows and the card-login label of the
 * fragment_add_lib layout. inflate builds the view tree from that layout and passes its root to
 * bind. bind finds each child by id, casts the root to ConstraintLayout and hands everything to
 * the private constructor. Every instance therefore comes out of bind with all five child fields
 * filled.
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
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.views.EvrorexTextViewHindMedium;

public final class AddLibBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final LinearLayout layoutAccessCode;

  @NonNull
  public final LinearLayout layoutContinueSrz;

  @NonNull
  public final LinearLayout layoutLibraryCardLogin;

  @NonNull
  public final EvrorexTextViewHindMedium textLibraryCardLogin;

  private AddLibBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgClose,
      @NonNull LinearLayout layoutAccessCode, @NonNull LinearLayout layoutContinueSrz,
      @NonNull LinearLayout layoutLibraryCardLogin,
      @NonNull EvrorexTextViewHindMedium textLibraryCardLogin) {
    this.rootView = rootView;
    this.imgClose = imgClose;
    this.layoutAccessCode = layoutAccessCode;
    this.layoutContinueSrz = layoutContinueSrz;
    this.layoutLibraryCardLogin = layoutLibraryCardLogin;
    this.textLibraryCardLogin = textLibraryCardLogin;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddLibBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // left to the next step, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_add_lib, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddLibBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.layout_access_code;
      LinearLayout layoutAccessCode = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccessCode == null) {
        break missingId;
      }

      id = R.id.layout_continue_srz;
      LinearLayout layoutContinueSrz = ViewBindings.findChildViewById(rootView, id);
      if (layoutContinueSrz == null) {
        break missingId;
      }

      id = R.id.layout_library_card_login;
      LinearLayout layoutLibraryCardLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutLibraryCardLogin == null) {
        break missingId;
      }

      id = R.id.text_library_card_login;
      EvrorexTextViewHindMedium textLibraryCardLogin = ViewBindings.findChildViewById(rootView, id);
      if (textLibraryCardLogin == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; a root that is not a ConstraintLayout fails
      // here with ClassCastException rather than with the missing-view error.
      return new AddLibBinding((ConstraintLayout) rootView, imgClose, layoutAccessCode,
          layoutContinueSrz, layoutLibraryCardLogin, textLibraryCardLogin);
    }
    // For example, if layout_continue_srz is absent, imgClose and layoutAccessCode are found, id
    // still holds R.id.layout_continue_srz, and the message ends with
    // "<package>:id/layout_continue_srz".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
