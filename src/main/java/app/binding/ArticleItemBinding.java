/*
 * Gives typed access to the nine child views of an article list row with a thumbnail. inflate()
 * builds the row from the article_item layout and hands it to bind(). bind() looks up each view by
 * id in a fixed order and either builds the holder or throws, naming the first id it could not
 * find. The constructor is private, so bind() is the only way to get an instance.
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
import androidx.viewbinding.ViewBindings;

import com.evrorex.maglibrary.R;

/**
 * Holds the views of one article_item, an article list row with a page thumbnail. bind() throws
 * unless every view exists, so no field is null.
 */
public final class ArticleItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pageText;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textMagname;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final View viewDateLine;

  @NonNull
  public final View viewNameLine;

  private ArticleItemBinding(@NonNull LinearLayout rootView, @NonNull TextView pageText,
      @NonNull TextView textDate, @NonNull TextView textMagname, @NonNull TextView textSubtitle,
      @NonNull TextView textTime, @NonNull TextView textTitle, @NonNull ImageView thumb,
      @NonNull View viewDateLine, @NonNull View viewNameLine) {
    this.rootView = rootView;
    this.pageText = pageText;
    this.textDate = textDate;
    this.textMagname = textMagname;
    this.textSubtitle = textSubtitle;
    this.textTime = textTime;
    this.textTitle = textTitle;
    this.thumb = thumb;
    this.viewDateLine = viewDateLine;
    this.viewNameLine = viewNameLine;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets the parent only for its layout params and never attaches the row itself;
    // attaching happens just below. A true attachToParent therefore needs a non-null parent, or
    // addView throws.
    View root = inflater.inflate(R.layout.article_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a row with a missing view throws even though it was already
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ArticleItemBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the last id tried names the missing one.
    int id;
    // Each lookup sets id before testing, and a break leaves the block holding that id; the return
    // inside is reached only when all nine views were found.
    missingId: {
      id = R.id.page_text;
      TextView pageText = ViewBindings.findChildViewById(rootView, id);
      if (pageText == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_magname;
      TextView textMagname = ViewBindings.findChildViewById(rootView, id);
      if (textMagname == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_time;
      TextView textTime = ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.view_date_line;
      View viewDateLine = ViewBindings.findChildViewById(rootView, id);
      if (viewDateLine == null) {
        break missingId;
      }

      id = R.id.view_name_line;
      View viewNameLine = ViewBindings.findChildViewById(rootView, id);
      if (viewNameLine == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, since it is cast here and any other root type
      // throws ClassCastException.
      return new ArticleItemBinding((LinearLayout) rootView, pageText, textDate, textMagname,
      textSubtitle, textTime, textTitle, thumb, viewDateLine, viewNameLine);
    }
    // getResourceName turns the int id into its full resource name, so the message names the view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
