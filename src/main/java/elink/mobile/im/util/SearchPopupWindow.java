/*
 * A drop-down popup shown under a search field, inflated from search_popupwindow_dialog. Callers
 * fill the layout from getCustomLayout() and then call show(). show() sets the content, sizes the
 * popup to the search input's width and anchors it. Only the constructor that takes an EditText
 * sets that input, and show() needs it.
 */
package elink.mobile.im.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import elink.mobile.im.activity.R;

public class SearchPopupWindow extends PopupWindow {
    private  LinearLayout popupContainer;
    private  LinearLayout customLayout;
    private  TextView allTextView;
    private EditText searchInput;
    private  View  popupView;

    public SearchPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SearchPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SearchPopupWindow(Context contexts, EditText input) {
        super(contexts);
        initViews(contexts);
        this.searchInput = input;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout size is ignored; show() sets the width
        // and height itself.
        popupView = inflater.inflate(R.layout.search_popupwindow_dialog, null);
        customLayout = (LinearLayout) popupView.findViewById(R.id.layoutCustom);
        allTextView = (TextView) popupView.findViewById(R.id.popupAll);
        popupContainer = (LinearLayout) popupView.findViewById(R.id.popLayout);

    }
    public LinearLayout getCustomLayout() {
        return customLayout;
    }
    public void show(View anchor,View.OnClickListener listener,int isgroup){
        // With no listener the "all" row is hidden. Otherwise it is shown and sends its clicks to
        // the listener.
        if(listener != null) {
            allTextView.setVisibility(View.VISIBLE);
            allTextView.setOnClickListener(listener);
        } else {
            allTextView.setVisibility(View.GONE);
        }
        setContentView(popupView);

        setWidth(searchInput.getWidth());
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        // Focusable so the popup receives key input such as Back. The ColorDrawable(0) background
        // below is fully transparent.
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setBackgroundDrawable(new ColorDrawable(0));
        showAsDropDown(anchor, 0, 0);

    }

}
