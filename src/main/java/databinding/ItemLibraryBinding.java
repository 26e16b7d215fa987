/*
 * Wraps one inflated item_library row and its three child views so callers reach them through
 * fields instead of repeated lookups. inflate() builds the row and hands it to bind(). bind()
 * resolves the children in a fixed order and throws, naming the first id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;

/**
 * Holds the views of one item_library row of the library picker; layoutItem is the clickable row.
 * bind() throws unless every view exists, so no field is null.
 */
public final class ItemLibraryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutItem;

  @NonNull
  public final TextView textAddress;

  @NonNull
  public final TextView textName;

  private ItemLibraryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutItem,
      @NonNull TextView textAddress, @NonNull TextView textName) {
    this.rootView = rootView;
    this.layoutItem = layoutItem;
    this.textAddress = textAddress;
    this.textName = textName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLibraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The row is inflated detached, so the returned view is the row itself, still given layout
    // params from parent, and it is attached separately below. When attachToParent is true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.item_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLibraryBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.layout_item;
      LinearLayout layoutItem = ViewBindings.findChildViewById(rootView, id);
      if (layoutItem == null) {
        break missingId;
      }

      id = R.id.text_address;
      TextView textAddress = ViewBindings.findChildViewById(rootView, id);
      if (textAddress == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      // The cast requires the row's root view to be a LinearLayout; any other root fails here with
      // ClassCastException.
      return new ItemLibraryBinding((LinearLayout) rootView, layoutItem, textAddress, textName);
    }
    // This is reached only through a break, so id still holds the view that was not found, and its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
