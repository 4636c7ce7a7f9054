/*
 * Builds a confirmation dialog that shows an item's SKU text and a styled locator above a confirm
 * and a cancel button. Callers chain the Builder setters and then call create(). create() inflates
 * the layout, copies the stored text into its views and wires each button to the matching stored
 * listener. Text set on the builder after create() is never shown in that dialog.
 */
package com.neusoft.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.kz.R;

/**
 * A Dialog subclass with no behavior of its own; Builder.create() makes instances with the
 * manual_dialog style.
 */
public class ConfirmAddDialog extends Dialog  {
	
	public ConfirmAddDialog(Context context, int theme) {
		super(context, theme);
	}

    public static class Builder {
        private Context context;
        private String skuInfo;
        /**
         * Stored as a SpannableStringBuilder so that any spans the caller applied reach the
         * TextView unchanged.
         */
        private SpannableStringBuilder locator;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSkuInfo(String skuInfo) {
        	this.skuInfo = skuInfo;
			return this;
        }
        
        public Builder setLocator(SpannableStringBuilder locator) {
        	this.locator = locator;
			return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
        	negativeButtonClickListener = listener;
        	return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
        	positiveButtonClickListener = listener;
        	return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values, so one builder can
         * produce several dialogs.
         */
        public ConfirmAddDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmAddDialog dialog = new ConfirmAddDialog(context, R.style.manual_dialog);
            View layout = inflater.inflate(R.layout.dialog_confirm_add, null);
            // The layout is inflated with a null parent, which drops the root's own layout params,
            // so width MATCH_PARENT and height WRAP_CONTENT are supplied here instead.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the confirm button
            Button positiveBtn = (Button) layout.findViewById(R.id.btn_confirm);
            // set the cancel button
            Button negativeBtn = (Button) layout.findViewById(R.id.btn_close_dialog);
            
            TextView txtSkuInfo = (TextView) layout.findViewById(R.id.sku_info);
            txtSkuInfo.setText(this.skuInfo);
            TextView txtLocator = (TextView) layout.findViewById(R.id.locator);
            txtLocator.setText(this.locator);
            
            // Neither button dismisses the dialog. Each passes the dialog and BUTTON_POSITIVE or
            // BUTTON_NEGATIVE to its listener, which does any dismissing. The listener is read
            // from the builder at click time without a null check, so it must be set before the
            // user can click.
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE); 
                }
            });
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }

	
}
