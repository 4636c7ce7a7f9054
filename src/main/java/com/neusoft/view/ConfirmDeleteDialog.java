/*
 * Builds a delete-confirmation dialog that shows a styled message, a SKU name and a SKU detail
 * line, with a positive and a negative button. The caller sets the three texts and both listeners
 * on the Builder and then calls create(). create() inflates the layout, fills the three text views
 * and routes each button click to its listener together with the dialog. A null text simply leaves
 * that view empty.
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
 * Holds no state of its own; all content and wiring come from Builder.create().
 */
public class ConfirmDeleteDialog extends Dialog  {
	
	public ConfirmDeleteDialog(Context context, int theme) {
		super(context, theme);
	}

    public static class Builder {
        private Context context;
        /**
         * A SpannableStringBuilder, unlike the plain-String name and detail, so that
         * caller-applied styling such as colored or bold parts is displayed.
         */
        private SpannableStringBuilder message;
        private String skuName;
        private String skuDetail;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(SpannableStringBuilder message) {
        	this.message = message;
			return this;
        }
        
        public Builder setSkuName(String name) {
        	this.skuName = name;
			return this;
        }
        
        public Builder setSkuDetail(String detail) {
        	this.skuDetail = detail;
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
         * The button ids here (positiveButton, negativeButton) differ from the other confirm
         * dialogs, so they must match the dialog_confirm_delete layout.
         */
        public ConfirmDeleteDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(context, R.style.manual_dialog);
            View layout = inflater.inflate(R.layout.dialog_confirm_delete, null);
            // The parent is null, so the root's layout params from the XML are not applied; the
            // explicit params give full width and content height.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the confirm button
            Button positiveBtn = (Button) layout.findViewById(R.id.positiveButton);
            // set the cancel button
            Button negativeBtn = (Button) layout.findViewById(R.id.negativeButton);
            
            TextView txtMessage = (TextView) layout.findViewById(R.id.message_textview);
            txtMessage.setText(message);
            TextView txtSkuName = (TextView) layout.findViewById(R.id.sku_name);
            txtSkuName.setText(this.skuName);
            TextView txtSkuDetail = (TextView) layout.findViewById(R.id.sku_detail);
            txtSkuDetail.setText(this.skuDetail);
            
            // The listener field is read when the click happens, not when create() runs, so a
            // setPositiveButton or setNegativeButton call made after create() still takes effect.
            // It is called without a null check, so both listeners must be set. Closing the dialog
            // is left to the listener.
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
