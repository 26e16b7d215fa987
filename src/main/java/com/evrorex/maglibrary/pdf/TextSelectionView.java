/*
 * Image view overlay that lets the user select text on a page by long-pressing a word, drags two
 * handle bitmaps to extend the selection, and offers copy, select-all, share and web search in a
 * floating dialog. Word boxes arrive as a list of TextWord arrays in page coordinates. Subtracting
 * offsetX/offsetY turns them into view coordinates, and adding the offsets turns a touch point
 * back into page space. If no text is loaded yet, a long press saves its point in static fields
 * and asks the PDFActivity host to load the page text. One of the setPages* methods then replays
 * the press. Zoom factors rescale the same TextWord objects in place and build up a product in
 * zoomScale.
 */
package com.evrorex.maglibrary.pdf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.pdf.newimageview.TextWord;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;


class TextSelectionView extends ImageView {

    int viewHeight;
    int viewWidth;
    Context hostContext;
    private Dialog selectionDialog;
    TextGestureListener gestureListener;
    GestureDetector gestureDetector;
    private Paint highlightPaint;
    private Bitmap leftCursor;

    private Bitmap rightCursor;

    private RectF leftHandleRect = new RectF();
    private RectF rightHandleRect = new RectF();
    private int cursorSize;
    /**
     * Shared with the caller: scaleBoxes changes these TextWord objects in place, so a scale
     * applied here is seen by every other holder of the same list.
     */
    ArrayList<TextWord[]> pages = null;

    // Long-press position kept until the page text has been loaded
    private static float pendingX = 0f;
    private static float pendingY = 0f;

    private float offsetX = 0;

    private float offsetY = 0;

    /**
     * Static and overwritten by every showSelectionDialog call with a percentage of the view
     * height; it is a dp value that dpToPx converts to pixels.
     */
    private static int dialogOffset = 25;
    /**
     * 0 means idle, stateLongPress means a selection rests on the page, and
     * stateDragStart/stateDragEnd mean the left or right handle is being dragged.
     */
    private int touchState = 0;
    private int stateLongPress = 1;
    private int stateDragStart = 2;
    private int stateDragEnd = 3;
    private ArrayList<TextWord> selectedWords = new ArrayList();

    public boolean handlesEnabled = false;

    private Boolean highlightEnabled = null;

    /**
     * -1 means no zoom has been applied yet; otherwise it holds the product of every factor passed
     * to applyZoom.
     */
    public float zoomScale = -1;

    boolean endTouchHit = false;

    boolean startTouchHit = false;

    public TextSelectionView(Context context, boolean highlightEnabled) {
        super(context);
        this.highlightEnabled = highlightEnabled;
        hostContext = context;
        init(getContext());
    }

    private void updateHandlePositions() {

        // With an empty selection the handle rectangles keep their last positions.
        if (selectedWords.size() > 0) {
            TextWord firstWord = selectedWords.get(0);
            TextWord lastWord = selectedWords.get(selectedWords.size() - 1);
            // The left handle hangs below the first word's bottom-left corner and the right handle
            // below the last word's bottom-right corner, both shifted into view coordinates.
            setLeftHandle(firstWord.left - offsetX, firstWord.bottom - offsetY);
            setRightHandle(lastWord.right - offsetX, lastWord.bottom - offsetY);
        }

    }

    private void searchOnWeb(String query) {

        String encodedString = null;

        try {
            // The query is URL-encoded as UTF-8 before it is appended to a web search URL and
            // opened with ACTION_VIEW.
            encodedString = URLEncoder.encode(query, "UTF-8");
            Uri uri = Uri.parse("http://www.google.com/#q=" + encodedString);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            TextSelectionView.this.getContext().startActivity(intent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    private void clearSelection() {
        touchState = 0;
        selectedWords.clear();
        invalidate();
        // Also clears the static ReaderView flag that selectWordAt sets, so the reader no longer
        // treats text selection as active.
        ReaderView.isTextSelectionActive = false;
    }

    /**
     * Expects pages to be non-null; the only caller, the select-all button, checks this first.
     */
    private void selectAll() {
        selectedWords.clear();

        for (int i = 0; i < pages.size(); i++) {
            TextWord[] wordPage = pages.get(i);
            for (int j = 0; j < wordPage.length; j++) {
                TextWord rect = wordPage[j];
                selectedWords.add(rect);
            }
        }
        invalidate();
    }

    private void setLeftHandle(float pt_x, float pt_y) {
        // The box spans cursorSize to the left of the point and down from it, so the handle image
        // points up-right at the word's start. With cursorSize 90 and point (200, 400) the box is
        // left 111, top 399, right 201, bottom 489.
        leftHandleRect.left = pt_x - cursorSize + 1;
        leftHandleRect.top = pt_y - 1;
        leftHandleRect.right = pt_x + 1;
        leftHandleRect.bottom = pt_y + cursorSize - 1;
    }

    private void setRightHandle(float pt_x, float pt_y) {

        // The mirror of setLeftHandle: the box spans cursorSize to the right of the point, so with
        // cursorSize 90 and point (200, 400) it runs from 199 to 289 across.
        rightHandleRect.left = pt_x - 1;
        rightHandleRect.top = pt_y - 1;
        rightHandleRect.right = pt_x + cursorSize - 1;
        rightHandleRect.bottom = pt_y + cursorSize - 1;
    }

    private void copyToClipboard(Context context, String text) {
        // Before API level 11 only the older text-only android.text.ClipboardManager exists; later
        // levels store a labelled ClipData clip.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    private void shareText() {
        String selectedtext = getSelectedText().toString();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, selectedtext);
        getContext().startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
    }

    /**
     * fromDoubleTap is true when the dialog follows a fresh long-press word pick, which keeps the
     * search button; after a handle drag it is false, so search is hidden and share gets the
     * right-rounded background in its place.
     */
    private void showSelectionDialog(final boolean fromDoubleTap) {
        try {
            selectionDialog = new Dialog(hostContext);
            selectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.dialog_layout, null);
            selectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            selectionDialog.setContentView(dialogView);

            View textCopy = selectionDialog.findViewById(R.id.copy);
            View selecAll = selectionDialog.findViewById(R.id.select_all);
            View share = selectionDialog.findViewById(R.id.share);
            View search = selectionDialog.findViewById(R.id.search);
            if (!fromDoubleTap) {
                search.setVisibility(View.GONE);
                share.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_view_shape_right));
            }


            textCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("OS", "Android");
                    properties.put("Action", "Text Copy");
                    properties.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(getContext(), properties);

                    StringBuilder selectedText = getSelectedText();
                    copyToClipboard(getContext(), selectedText.toString());
                    Toast.makeText(getContext(), "Text Copied", Toast.LENGTH_SHORT).show();
                    selectionDialog.dismiss();

                }
            });

            selecAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("OS", "Android");
                    properties.put("Action", "Text Select All");
                    properties.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(getContext(), properties);

                    // Select all does nothing until page text has been loaded into pages.
                    if (TextSelectionView.this.pages != null)
                        selectAll();
                }
            });

            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("OS", "Android");
                    properties.put("Action", "Text Share");
                    properties.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(getContext(), properties);

                    shareText();
                }
            });

            search.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("OS", "Android");
                    properties.put("Action", "Text Search");
                    properties.put("Page", "Magazine Reader Page");
                    AppUtils.trackEvent(getContext(), properties);

                    StringBuilder selectedText = getSelectedText();
                    String value = selectedText.toString();
                    // The search text is the selection prefixed with "define ".
                    searchOnWeb("define " + value);
                }
            });

            Window window = selectionDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            window.setGravity(Gravity.TOP | Gravity.LEFT);
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach this view, so the handles
            // can still be dragged while the dialog is up; the dim is removed so the page stays
            // fully visible.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            int dialogX;
            int dialogY;

            // The dialog's clearance depends on orientation. In portrait it is 4% of the view
            // height when zoomed past 1 and 2% otherwise; in landscape it is 6%. Integer division
            // applies first, so a height of 1920 in portrait when zoomed gives 19 × 4 = 76 dp.
            if (viewWidth < viewHeight) {

                if (ReaderView.currentScale > 1)
                    dialogOffset = (viewHeight / 100) * 4;
                else
                    dialogOffset = (viewHeight / 100) * 2;
            } else
                dialogOffset = (viewHeight / 100) * 6;
            Log.e("@@@ disToAnc TextDialog", "" + dialogOffset);

            // With density 3, 76 dp becomes 228 px, and the handles' position is tested against
            // this value.
            int dialogHeight = dpToPx(dialogOffset);
            Log.e("@@@ position", "Height " + dialogHeight + " A1 Top " + leftHandleRect.top + " A2 Bottom " + rightHandleRect.bottom);
            //set the dialog above anchor point
            if (leftHandleRect.top > dialogHeight) {
                // Every branch uses the same horizontal spot, a fixed 150 px left of the view's
                // centre.
                dialogX = (viewWidth / 2) - 150;
                dialogY = (int) (Math.min(leftHandleRect.top, rightHandleRect.top) - dialogHeight);
                Log.e("@@@@ dialog", "above");
            }
            //if dialog is not above anchor point set it to below of the anchor
            else if (rightHandleRect.bottom + dialogHeight < viewHeight) {
                dialogX = (viewWidth / 2) - 150;
                dialogY = (int) (rightHandleRect.bottom + 50);
                Log.e("@@@@ dialog", "below");
            } else {
                //else make the dialog in center of screen
                dialogX = (viewWidth / 2) - 150;
                dialogY = (viewHeight / 2) - 150;
                Log.e("@@@@ dialog", "mid");
            }

            wlp.x = dialogX;
            wlp.y = dialogY;
            wlp.dimAmount = 0;
            window.setAttributes(wlp);

            selectionDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        reset();
                    }
                    return true;
                }
            });

            selectionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    /**
     * Appends each selected word's text in selection order, with no separator inserted between
     * words.
     */
    private StringBuilder getSelectedText() {
        StringBuilder selectedText = new StringBuilder();
        for (int i = 0; i < selectedWords.size(); i++) {
            TextWord word = selectedWords.get(i);
            selectedText.append(word.text);
        }
        return selectedText;
    }

    /**
     * Scans every word in reading order. The first word containing (x1, y1) starts the run, and
     * every word after it is added until a word contains (x2, y2); that word is added too and the
     * scan of that page stops. The selection is replaced only when both points hit. If the end
     * point lies on an earlier word, endTouchHit is reset when the start is found later, so the
     * previous selection stays.
     */
    private void updateSelection(float x1, float y1, float x2, float y2) {
        startTouchHit = false;
        ArrayList<TextWord> tempWords = new ArrayList();
        boolean mystate = false;

        for (int i = 0; i < pages.size(); i++) {
            TextWord[] wordPage = pages.get(i);
            for (int j = 0; j < wordPage.length; j++) {
                TextWord rect = wordPage[j];
                // Only boxes with positive width and height count, and a point matches on the
                // left/top edge but not on the right/bottom edge.
                if (rect.left - offsetX < rect.right - offsetX && rect.top - offsetY < rect.bottom - offsetY && x1 >= rect.left - offsetX && x1 < rect.right - offsetX && y1 >= rect.top - offsetY && y1 < rect.bottom - offsetY && !(mystate)) {
                    mystate = true;
                    startTouchHit = true;
                    endTouchHit = false;
                }

                // This test comes after the start test, so when one word holds both points it is
                // selected on its own.
                if (rect.left - offsetX < rect.right - offsetX && rect.top - offsetY < rect.bottom - offsetY && x2 >= rect.left - offsetX && x2 < rect.right - offsetX && y2 >= rect.top - offsetY
                        && y2 < rect.bottom - offsetY) {
                    mystate = false;
                    tempWords.add(rect);

                    endTouchHit = true;
                    break;
                }

                if (mystate) {
                    tempWords.add(rect);
                }
            }
        }

        if (startTouchHit && endTouchHit) {
            selectedWords.clear();
            selectedWords = tempWords;
        }
        // Runs even when the selection did not change, so the dragged handle snaps back to the
        // edge of the selected words.
        updateHandlePositions();
    }

    private void init(Context context) {

        // Both handle bitmaps are drawn into square boxes of 30 dp.
        cursorSize = dpToPx(30);

        gestureListener = new TextGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        leftCursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor_left);
        rightCursor = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor_right);
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.BLUE);
        // An alpha of 60 out of 255 keeps the blue fill translucent so the highlighted words stay
        // readable.
        highlightPaint.setAlpha(60);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    private void startSelection(float pt_x, float pt_y) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("OS", "Android");
        properties.put("Action", "Text Long Click");
        properties.put("Page", "Magazine Reader Page");
        AppUtils.trackEvent(getContext(), properties);


        // The long-press state makes onDraw place the handles at the edges of the new selection.
        touchState = stateLongPress;
        selectedWords.clear();
        selectWordAt(pt_x, pt_y);
    }

    /**
     * Multiplies every box coordinate in place, so calls compound: scaling by 2 and then by 1.5
     * leaves each box at 3 times its loaded size.
     */
    private void scaleBoxes(float scale) {
        for (int i = 0; i < pages.size(); i++) {
            TextWord[] wordPage = pages.get(i);
            for (int j = 0; j < wordPage.length; j++) {
                TextWord rect = wordPage[j];
                rect.left = rect.left * scale;
                rect.top = rect.top * scale;
                rect.right = rect.right * scale;
                rect.bottom = rect.bottom * scale;
            }
        }
    }

    private void selectWordAt(float pt_x, float pt_y) {
        boolean isWordSelected = false;
        for (int i = 0; i < pages.size(); i++) {
            TextWord[] pageWords = pages.get(i);
            for (int j = 0; j < pageWords.length; j++) {
                TextWord rect = pageWords[j];
                // The offsets are added to move the view-space touch point into the boxes' page
                // coordinates; only the first matching word is taken.
                if (rect.contains(offsetX + pt_x, offsetY + pt_y)) {
                    selectedWords.add(rect);
                    isWordSelected = true;
                    break;
                }
            }
            if (isWordSelected)
                break;
        }
        if (isWordSelected) {
            Vibrator vibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(100);
            ReaderView.isTextSelectionActive = true;
            invalidate();
            // The dialog opens 200 ms after the pick, and any dialog still showing is dismissed
            // first, so at most one is open.
            if (handlesEnabled)
                new android.os.Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (selectionDialog != null)
                            selectionDialog.dismiss();
                        TextSelectionView.this.showSelectionDialog(true);
                    }
                }, 200);
        }
    }

    public void setPages(ArrayList<TextWord[]> words) {
        pages = words;
    }

    /**
     * Scales the boxes by the total zoomScale recorded so far, so zoom applied while pages was
     * null still takes effect, then replays the saved long press. Without start the pages are only
     * stored.
     */
    public void setPagesAndStart(ArrayList<TextWord[]> words, boolean start) {
        setPages(words);
        if (start) {
            if (zoomScale == -1)
                handleLongPress(pendingX, pendingY);
            else {
                scaleBoxes(zoomScale);
                handleLongPress(pendingX, pendingY);
            }
        }
    }

    /**
     * Same as setPagesAndStart, but scales by the given zoom factor instead of zoomScale and
     * leaves zoomScale unchanged.
     */
    public void setPagesWithZoom(ArrayList<TextWord[]> words, boolean start, float zoom) {
        setPages(words);
        if (start) {
            if (zoom == -1)
                handleLongPress(pendingX, pendingY);
            else {
                scaleBoxes(zoom);
                handleLongPress(pendingX, pendingY);
            }
        }
    }

    /**
     * Sets the page-to-view shift that drawing and hit testing subtract, and redraws; it does not
     * replay a pending long press.
     */
    public void setPagesWithOffset(ArrayList<TextWord[]> wordRects, float x, float y) {
        pages = wordRects;
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (handlesEnabled) {
                // While a selection rests, the handles are recomputed from the selected words on
                // every draw; while one is dragged, both are drawn where handleTouch last put
                // them.
                if (touchState == stateLongPress) {
                    updateHandlePositions();
                    canvas.drawBitmap(leftCursor, null, leftHandleRect, null);
                    canvas.drawBitmap(rightCursor, null, rightHandleRect, null);
                } else if (touchState == stateDragStart || touchState == stateDragEnd) {
                    canvas.drawBitmap(leftCursor, null, leftHandleRect, null);
                    canvas.drawBitmap(rightCursor, null, rightHandleRect, null);
                }
                for (int i = 0; i < selectedWords.size(); i++) {
                    TextWord rect = selectedWords.get(i);
                    // Nothing is drawn unless handlesEnabled, so without handles a selection
                    // exists but stays invisible.
                    canvas.drawRect(rect.left - offsetX, rect.top - offsetY, rect.right - offsetX, rect.bottom - offsetY, highlightPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Any layout pass drops the selection and returns to idle, so a layout change removes the
        // highlight.
        selectedWords.clear();
        touchState = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;


    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event goes to the GestureDetector for long press and tap, and also to the raw
        // handler for handle drags; returning true keeps the rest of the gesture coming to this
        // view.
        gestureDetector.onTouchEvent(event);
        gestureListener.handleTouch(event);
        return true;
    }

    public void reset() {
        clearSelection();
        if (selectionDialog != null) {
            selectionDialog.dismiss();
        }
    }

    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // The result is rounded, so 30 dp at density 2.625 gives 78.75 and becomes 79 px.
        int px = Math.round((float) dp * density);
        return px;
    }

    public void handleLongPress(float x, float y) {
        if (this.pages != null) {
            startSelection(x, y);
        } else {
            // With no text loaded yet, the point is saved and the host, which must be a
            // PDFActivity, is asked to load the page text; one of the setPages* methods with start
            // set replays the press later.
            pendingX = x;
            pendingY = y;
            ((PDFActivity) getContext()).loadCurrentPageText();
        }
    }

    class TextGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean handleTouch(MotionEvent event) {

            int action = event.getAction();
            // 255 masks off the pointer index bits (ACTION_MASK), leaving the action code: 0 is
            // down, 1 is up and 2 is move.
            int actionMasked = 255 & action;
            if (actionMasked == 0) {
                if (leftHandleRect.contains(event.getX(), event.getY())) {
                    touchState = stateDragStart;
                }
                // This check comes second, so where the two handles overlap the right handle wins.
                // A down that misses both leaves touchState unchanged.
                if (rightHandleRect.contains(event.getX(), event.getY())) {
                    touchState = stateDragEnd;
                }
                return true;
            }
            if (actionMasked == 2) {
                if (touchState == stateDragStart) {
                    // The dragged handle is re-centred on the finger. Its inner top corner becomes
                    // the probe point for updateSelection, so the selection follows a spot half a
                    // handle above the finger.
                    leftHandleRect.left = event.getX() - cursorSize / 2f;
                    leftHandleRect.top = event.getY() - cursorSize / 2f;
                    leftHandleRect.right = (event.getX() + cursorSize / 2f);
                    leftHandleRect.bottom = event.getY() + cursorSize / 2f;
                    if (selectionDialog != null) {
                        selectionDialog.dismiss();
                    }
                    updateSelection(leftHandleRect.right, leftHandleRect.top, rightHandleRect.left, rightHandleRect.top);
                    invalidate();
                    return true;
                }
                if (touchState == stateDragEnd) {
                    rightHandleRect.left = event.getX() - cursorSize / 2f;
                    rightHandleRect.top = event.getY() - cursorSize / 2f;
                    rightHandleRect.right = (event.getX() + cursorSize / 2f);
                    rightHandleRect.bottom = event.getY() + cursorSize / 2f;
                    if (selectionDialog != null) {
                        selectionDialog.dismiss();
                    }
                    updateSelection(leftHandleRect.right, leftHandleRect.top, rightHandleRect.left, rightHandleRect.top);
                    invalidate();
                    return true;
                }

            } else if (actionMasked == 1) {
                // Ending a drag opens the dialog without search and returns to the long-press
                // state, so onDraw snaps both handles back to the selection's edges.
                if (touchState == stateDragStart || touchState == stateDragEnd) {
                    if (handlesEnabled)
                        showSelectionDialog(false);
                    touchState = stateLongPress;


                }
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            handleLongPress(event.getX(), event.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (selectionDialog != null) {
                selectionDialog.dismiss();
            }

            clearSelection();
            // Returns false so the tap is not marked as consumed by the detector, though
            // onTouchEvent still returns true for the event.
            return false;
        }
    }

    public void applyZoom(float zoom) {
        if (selectionDialog != null)
            selectionDialog.dismiss();
        // The first factor replaces the -1 marker; later factors multiply in, so applyZoom(2) then
        // applyZoom(1.5) leaves zoomScale at 3.
        if (zoomScale == -1)
            zoomScale = zoom;
        else {
            zoomScale = zoomScale * zoom;
        }
        if (pages != null) {
            // Only the new factor is applied, because the boxes already carry the earlier ones.
            // When pages is null, the product in zoomScale is applied later by setPagesAndStart.
            scaleBoxes(zoom);
        }
    }
}
