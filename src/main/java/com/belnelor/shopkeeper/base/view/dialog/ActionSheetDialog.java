package com.belnelor.shopkeeper.base.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.shopkeeper.R;

/**
 * A sheet of choices at the bottom of the screen and a cancel row. Each choice is tagged with its
 * index; a click on a choice or on cancel (R.id.item_select_cancel) goes to onClick.
 */
public class ActionSheetDialog implements View.OnClickListener {

    private final Activity activity;
    private final Dialog dialog;
    private final LinearLayout itemsLayout;

    public ActionSheetDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.Dialog);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_action_sheet, null);
        dialog.setContentView(contentView);
        itemsLayout = contentView.findViewById(R.id.layout_sheet_items);
        contentView.findViewById(R.id.item_select_cancel).setOnClickListener(this);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setSheetCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setItems(String[] items) {
        itemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < items.length; i++) {
            TextView item = (TextView) inflater.inflate(R.layout.item_action_sheet, itemsLayout, false);
            item.setText(items[i]);
            item.setTag(i);
            item.setOnClickListener(this);
            itemsLayout.addView(item);
        }
    }

    public void showSheet() {
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissSheet() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        dismissSheet();
    }
}
