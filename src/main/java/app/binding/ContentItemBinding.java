/*
 * Binds the content_item layout, a CardView holding a cover image, download icons, a download
 * progress bar and four text labels, to typed fields. inflate creates the views and delegates to
 * bind. bind resolves the eight children by id in a fixed order and stops at the first absent one,
 * reporting it by resource name. Otherwise it passes them, with the root, to the private
 * constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.views.MImageView;
import com.evrorex.maglibrary.views.EvrorexTextViewHindRegular;
import com.evrorex.maglibrary.views.EvrorexTextViewHindSemiBold;

public final class ContentItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MImageView imgContent;

  @NonNull
  public final ImageView imgDownload;

  @NonNull
  public final ImageView listDownloadCompleted;

  @NonNull
  public final ProgressBar listDownloadProgress;

  /**
   * Refers to the same CardView as rootView; bind fills both from the one root object, so changes
   * through either affect the same view.
   */
  @NonNull
  public final CardView root;

  @NonNull
  public final EvrorexTextViewHindSemiBold txtCategory;

  @NonNull
  public final EvrorexTextViewHindSemiBold txtProgress;

  @NonNull
  public final EvrorexTextViewHindRegular txtTitle;

  @NonNull
  public final EvrorexTextViewHindRegular txtType;

  private ContentItemBinding(@NonNull CardView rootView, @NonNull MImageView imgContent,
      @NonNull ImageView imgDownload, @NonNull ImageView listDownloadCompleted,
      @NonNull ProgressBar listDownloadProgress, @NonNull CardView root,
      @NonNull EvrorexTextViewHindSemiBold txtCategory,
      @NonNull EvrorexTextViewHindSemiBold txtProgress,
      @NonNull EvrorexTextViewHindRegular txtTitle, @NonNull EvrorexTextViewHindRegular txtType) {
    this.rootView = rootView;
    this.imgContent = imgContent;
    this.imgDownload = imgDownload;
    this.listDownloadCompleted = listDownloadCompleted;
    this.listDownloadProgress = listDownloadProgress;
    this.root = root;
    this.txtCategory = txtCategory;
    this.txtProgress = txtProgress;
    this.txtTitle = txtTitle;
    this.txtType = txtType;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false but with a real parent lets the root get layout params
    // from that parent, while addView below decides whether it is attached; attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.content_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    missingId: {
      id = R.id.imgContent;
      MImageView imgContent = ViewBindings.findChildViewById(rootView, id);
      if (imgContent == null) {
        break missingId;
      }

      id = R.id.imgDownload;
      ImageView imgDownload = ViewBindings.findChildViewById(rootView, id);
      if (imgDownload == null) {
        break missingId;
      }

      id = R.id.list_download_completed;
      ImageView listDownloadCompleted = ViewBindings.findChildViewById(rootView, id);
      if (listDownloadCompleted == null) {
        break missingId;
      }

      id = R.id.list_download_progress;
      ProgressBar listDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (listDownloadProgress == null) {
        break missingId;
      }

      // The root is taken by casting rather than by lookup, because findChildViewById only
      // searches the root's children and their descendants; a root that is not a CardView throws
      // ClassCastException here, before the remaining four lookups.
      CardView root = (CardView) rootView;

      id = R.id.txtCategory;
      EvrorexTextViewHindSemiBold txtCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txtProgress;
      EvrorexTextViewHindSemiBold txtProgress = ViewBindings.findChildViewById(rootView, id);
      if (txtProgress == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      EvrorexTextViewHindRegular txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtType;
      EvrorexTextViewHindRegular txtType = ViewBindings.findChildViewById(rootView, id);
      if (txtType == null) {
        break missingId;
      }

      // rootView and root are passed as the same CardView; the constructor stores it twice, once
      // in the private rootView returned by getRoot and once in the public root field.
      return new ContentItemBinding((CardView) rootView, imgContent, imgDownload,
          listDownloadCompleted, listDownloadProgress, root, txtCategory, txtProgress, txtTitle,
          txtType);
    }
    // Example: if txtProgress is missing, the four lookups before it and the cast succeed, id
    // holds R.id.txtProgress, and the thrown message names "<package>:id/txtProgress".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
