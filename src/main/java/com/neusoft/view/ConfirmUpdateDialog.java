/*
 * Builds a dialog that asks the user to confirm moving an item from one locator to another. It
 * shows the SKU text together with the old and the new locator, each of which may carry styling
 * spans. Callers set these values and both button listeners on the Builder, then call create().
 * create() inflates the layout, fills the three text views and forwards button clicks, with the
 * dialog, to the listeners.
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
 * Only a themed Dialog; the Builder supplies the content and the click handling.
 */
public class ConfirmUpdateDialog extends Dialog  {
	
	public ConfirmUpdateDialog(Context context, int theme) {
		super(context, theme);
	}

    public static class Builder {
        private Context context;
        private String skuInfo;
        /**
         * oldLocator and newLocator are kept as SpannableStringBuilder so that styling, for
         * example highlighting what changed, survives into the view.
         */
        private SpannableStringBuilder oldLocator;
        private SpannableStringBuilder newLocator;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSkuInfo(String skuInfo) {
        	this.skuInfo = skuInfo;
			return this;
        }
        
        public Builder setOldLocator(SpannableStringBuilder oldLocator) {
        	this.oldLocator = oldLocator;
			return this;
        }
        
        public Builder setNewLocator(SpannableStringBuilder newLocator) {
        	this.newLocator = newLocator;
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
         * The dialog is built from the builder's fields as they stand now; changing skuInfo or a
         * locator afterwards does not update the dialog already returned.
         */
        public ConfirmUpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmUpdateDialog dialog = new ConfirmUpdateDialog(context, R.style.manual_dialog);
            View layout = inflater.inflate(R.layout.dialog_confirm_update, null);
            // Explicit MATCH_PARENT by WRAP_CONTENT params are needed because inflating with a
            // null parent discards the layout root's own size params.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the confirm button
            Button positiveBtn = (Button) layout.findViewById(R.id.btn_confirm);
            // set the cancel button
            Button negativeBtn = (Button) layout.findViewById(R.id.btn_close_dialog);
            
            TextView txtSkuInfo = (TextView) layout.findViewById(R.id.sku_info);
            txtSkuInfo.setText(this.skuInfo);
            TextView txtOldLocator = (TextView) layout.findViewById(R.id.old_locator);
            txtOldLocator.setText(this.oldLocator);
            TextView txtNewLocator = (TextView) layout.findViewById(R.id.new_locator);
            txtNewLocator.setText(this.newLocator);
            
            // The click handler hands the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the
            // listener and does not dismiss the dialog itself. The listener is fetched from the
            // builder when clicked, with no null check, so both listeners must be set before the
            // dialog is shown.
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
