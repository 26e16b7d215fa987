// Stand-in for co.lujun.androidtagview.TagView (androidtagview library, not served here): one tag.
package co.lujun.androidtagview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A plain text view here; the library's tag is a view that draws itself.
 */
public class TagView extends AppCompatTextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text) {
        super(context);
        setText(text);
    }
}
