/*
 * Connects the fragment_enter_lib_code layout to typed fields for a search icon, a submit button,
 * a card-number input, a back icon, a library-selection row and two text labels. inflate produces
 * the view tree and passes it to bind. bind fetches the seven children by id in declaration order
 * and aborts on the first one absent. Otherwise it builds the binding around the ConstraintLayout
 * root.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.views.EvrorexButtonHindMedium;
import com.evrorex.maglibrary.views.EvrorexEditTextHindRegular;

public final class EnterLibCodeBinding {
  /**
   * Private so callers reach the root only through getRoot; the public fields are the children
   * inside it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final EvrorexButtonHindMedium btnSubmit;

  @NonNull
  public final EvrorexEditTextHindRegular editCardNumber;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final LinearLayout layoutSelectLibrary;

  /**
   * Bound from R.id.text_library_enquiry, and selectLibraryText from R.id.text_select_library; the
   * ids lead with text while the field names end with it, so searching the layout by field name
   * will not find them.
   */
  @NonNull
  public final TextView libraryEnquiryText;

  @NonNull
  public final TextView selectLibraryText;

  private EnterLibCodeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnSearch,
      @NonNull EvrorexButtonHindMedium btnSubmit,
      @NonNull EvrorexEditTextHindRegular editCardNumber, @NonNull ImageView imgBack,
      @NonNull LinearLayout layoutSelectLibrary, @NonNull TextView libraryEnquiryText,
      @NonNull TextView selectLibraryText) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.btnSubmit = btnSubmit;
    this.editCardNumber = editCardNumber;
    this.imgBack = imgBack;
    this.layoutSelectLibrary = layoutSelectLibrary;
    this.libraryEnquiryText = libraryEnquiryText;
    this.selectLibraryText = selectLibraryText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterLibCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so it returns the layout root rather than the parent;
    // attaching, when requested, happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_enter_lib_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterLibCodeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.btn_search;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      // The submit view must be a EvrorexButtonHindMedium, and the card field below must be a
      // EvrorexEditTextHindRegular. Any other class under these ids throws ClassCastException.
      EvrorexButtonHindMedium btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.edit_card_number;
      EvrorexEditTextHindRegular editCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (editCardNumber == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.layout_select_library;
      LinearLayout layoutSelectLibrary = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectLibrary == null) {
        break missingId;
      }

      id = R.id.text_library_enquiry;
      TextView libraryEnquiryText = ViewBindings.findChildViewById(rootView, id);
      if (libraryEnquiryText == null) {
        break missingId;
      }

      id = R.id.text_select_library;
      TextView selectLibraryText = ViewBindings.findChildViewById(rootView, id);
      if (selectLibraryText == null) {
        break missingId;
      }

      // Reaching this line means all seven lookups returned non-null views; a root of another
      // class throws ClassCastException in the cast.
      return new EnterLibCodeBinding((ConstraintLayout) rootView, btnSearch, btnSubmit,
          editCardNumber, imgBack, layoutSelectLibrary, libraryEnquiryText, selectLibraryText);
    }
    // For example, a layout without text_select_library passes the first six lookups, leaves id at
    // R.id.text_select_library, and the message ends in "<package>:id/text_select_library".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
