/*
 * Gives typed access to the fragment_enter_lib_number form: a submit button, card-number and name
 * inputs, a back icon and an enquiry label inside a ConstraintLayout root. inflate builds the tree
 * from the layout and calls bind. bind looks the five children up by id and constructs the binding
 * only when every one is present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.views.EvrorexButtonHindMedium;
import com.evrorex.maglibrary.views.EvrorexEditTextHindRegular;

public final class EnterLibNumberBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EvrorexButtonHindMedium btnSubmit;

  /**
   * Bound to R.id.edit_card_number and typed as EvrorexEditTextHindRegular, as is editName; a view
   * of another class under either id makes bind throw ClassCastException.
   */
  @NonNull
  public final EvrorexEditTextHindRegular editCardNumber;

  @NonNull
  public final EvrorexEditTextHindRegular editName;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final TextView libraryEnquiryText;

  private EnterLibNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull EvrorexButtonHindMedium btnSubmit,
      @NonNull EvrorexEditTextHindRegular editCardNumber,
      @NonNull EvrorexEditTextHindRegular editName, @NonNull ImageView imgBack,
      @NonNull TextView libraryEnquiryText) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.editCardNumber = editCardNumber;
    this.editName = editName;
    this.imgBack = imgBack;
    this.libraryEnquiryText = libraryEnquiryText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterLibNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root the parent's layout params while
    // keeping it detached; addView then attaches it only on request, so a null parent must come
    // with a false flag.
    View root = inflater.inflate(R.layout.fragment_enter_lib_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterLibNumberBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.btn_submit;
      EvrorexButtonHindMedium btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.edit_card_number;
      EvrorexEditTextHindRegular editCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (editCardNumber == null) {
        break missingId;
      }

      id = R.id.edit_name;
      EvrorexEditTextHindRegular editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.imgBack;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.text_library_enquiry;
      TextView libraryEnquiryText = ViewBindings.findChildViewById(rootView, id);
      if (libraryEnquiryText == null) {
        break missingId;
      }

      // Built only after all five lookups succeed; a root that is not a ConstraintLayout fails the
      // cast with ClassCastException.
      return new EnterLibNumberBinding((ConstraintLayout) rootView, btnSubmit, editCardNumber,
          editName, imgBack, libraryEnquiryText);
    }
    // If edit_name is absent, btnSubmit and editCardNumber are found first, id holds
    // R.id.edit_name, and the exception message ends with "<package>:id/edit_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
