/*
 * Shows a dialog that collects either a SKU or a locator. The input comes from a scanner broadcast
 * or from typed text, and a loading view covers the wait in between. Builder.create() inflates the
 * layout, sets up the scan-mode views and hooks the buttons and the text field to a
 * ScanDialogListener. The buttons only notify that listener, which is expected to drive the mode
 * by calling setState(). setState() swaps which views are visible and reports the new state back
 * through stateChanged. The receiver methods let the caller listen for scan results while the
 * dialog is up, and each register must be paired with an unregister on the same context.
 */
package com.neusoft.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.kz.R;
import com.neusoft.kz.utils.Contants;

/**
 * The state field picks what is on screen: scan mode shows the scan icon, text mode shows the edit
 * field, and any other value shows only the loading icon.
 */
public class ScanDialog extends Dialog  {
	
	private Context context;
	private ScanDialogListener scanDialogListener;
	private int state;
	private int type;
	
	/**
	 * type decides whether the labels ask for a SKU or a locator; the state starts in scan mode to
	 * match the views that create() sets up.
	 */
	public ScanDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		this.state = Contants.DIALOG_SCAN_STATE;
		this.type = type;
	}
	
	/**
	 * Registers the given receiver on the dialog's context for the fixed action string. The caller
	 * owns the receiver and must pass the same instance to unregisterBroadcastReceiver.
	 */
	public void registerBroadcastReceiver(BroadcastReceiver rcvMessage) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("urovo.rcv.message");
		this.context.registerReceiver(rcvMessage, filter);
	}
	
	public void setScanDialogListener(ScanDialogListener scanDialogListener) {
		this.scanDialogListener = scanDialogListener;
	}
	
	public void unregisterBroadcastReceiver(BroadcastReceiver rcvMessage) {
		this.context.unregisterReceiver(rcvMessage);
	}
	
	public int getState() {
		return state;
	}

	/**
	 * The views are looked up on the dialog each time, so this must only be called after the
	 * content view has been set, as create() does.
	 */
	public void setState(int state) {
		this.state = state;
		Button btnExchangeState = (Button) findViewById(R.id.btn_dialog_exchange_state);
		TextView inputLable = (TextView) findViewById(R.id.input_lable);
		ImageView imgScanIcon = (ImageView) findViewById(R.id.scan_icon);
		EditText mInput = (EditText) findViewById(R.id.scan_input);
		ImageView imgLoadingIcon = (ImageView) findViewById(R.id.loading_icon);
		
		// In both input modes the exchange button stays enabled and is labeled with the other
		// mode, so from scan mode it offers text input and from text mode it offers scanning.
		if(state == Contants.DIALOG_SCAN_STATE) {
			btnExchangeState.setEnabled(true);
			btnExchangeState.setText(R.string.btn_dialog_text_input);
			inputLable.setVisibility(View.VISIBLE);
			if(this.type == Contants.DIALOG_SKU_TYPE) {
				inputLable.setText(R.string.hint_accid_scan_input);
			} else {
				inputLable.setText(R.string.hint_locator_scan_input);
			}
			imgScanIcon.setVisibility(View.VISIBLE);
			mInput.setVisibility(View.GONE);
			imgLoadingIcon.setVisibility(View.GONE);
		} else if (state == Contants.DIALOG_TEXT_STATE) {
			btnExchangeState.setEnabled(true);
			btnExchangeState.setText(R.string.btn_dialog_scan_input);
			inputLable.setVisibility(View.VISIBLE);
			if(this.type == Contants.DIALOG_SKU_TYPE) {
				inputLable.setText(R.string.hint_accid_text_input);
			} else {
				inputLable.setText(R.string.hint_locator_text_input);
			}
			imgScanIcon.setVisibility(View.GONE);
			mInput.setVisibility(View.VISIBLE);
			imgLoadingIcon.setVisibility(View.GONE);
		} else {
			btnExchangeState.setEnabled(false);
			inputLable.setVisibility(View.GONE);
			imgScanIcon.setVisibility(View.GONE);
			mInput.setVisibility(View.GONE);
			imgLoadingIcon.setVisibility(View.VISIBLE);
		}
		
		// stateChanged fires after the views are updated, and it fires even when the new state
		// equals the old one.
		if(scanDialogListener != null) {
			scanDialogListener.stateChanged(state);
        }
	}

	/**
	 * Builds a ScanDialog. The listener given here is handed to the dialog for state reports and
	 * is also used directly by the button and editor callbacks.
	 */
	public static class Builder {
        private Context context;
        private int type;
        private ScanDialogListener scanDialogListener;
        /**
         * These view references are filled by create() and point into the layout of the most
         * recently created dialog.
         */
        private TextView inputLable;
        
        
        private ImageView scanIcon;
        private EditText mInput;
        private ImageView loadingIcon;
        
        public Builder(Context context, int type) {
            this.context = context;
            this.type = type;
        }
        
        private void setInputLable(int msgId) {
        	inputLable.setText(msgId);
        }
        
        public void setScanDialogListener(ScanDialogListener scanDialogListener) {
        	this.scanDialogListener = scanDialogListener;
        }

        /**
         * The initial views set below (label for the type, scan icon visible, input and loading
         * hidden) match what setState(DIALOG_SCAN_STATE) would show, without firing stateChanged.
         */
        public ScanDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ScanDialog dialog = new ScanDialog(context, R.style.manual_dialog, type);
            View layout = inflater.inflate(R.layout.dialog_scan, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            Button btnExchangeState = (Button) layout.findViewById(R.id.btn_dialog_exchange_state);
            inputLable = (TextView) layout.findViewById(R.id.input_lable);
            
            scanIcon = (ImageView) layout.findViewById(R.id.scan_icon);
            mInput = (EditText) layout.findViewById(R.id.scan_input);
            loadingIcon = (ImageView) layout.findViewById(R.id.loading_icon);
            
            if(this.type == Contants.DIALOG_SKU_TYPE) {
            	setInputLable(R.string.hint_accid_scan_input);
			} else {
				setInputLable(R.string.hint_locator_scan_input);
			}
            // The dialog is given the listener value as it is now. The callbacks below read the
            // builder's field at event time, so a later setScanDialogListener on the builder
            // changes the callbacks but not the dialog's state reports.
            dialog.setScanDialogListener(scanDialogListener);
            scanIcon.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(View.GONE);
            mInput.setVisibility(View.GONE);
            
            mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Typed text is only reported when the IME action is DONE and the dialog is in
					// text mode, so stray editor actions in other modes are ignored. Returning
					// false lets the default editor handling run as well.
					if(actionId == EditorInfo.IME_ACTION_DONE && dialog.getState() == Contants.DIALOG_TEXT_STATE) {
						String inputString = v.getText().toString();
						if(scanDialogListener != null){
				        	scanDialogListener.textInputComplete(inputString);
				        }
					}
					return false;
				}
			});
            
            btnExchangeState.setText(R.string.btn_dialog_text_input);
            // Clicking the exchange button does not switch modes itself; it only tells the
            // listener, which is expected to call setState.
            btnExchangeState.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	if(scanDialogListener != null){
			        	scanDialogListener.onStateChangedButtonClick();
			        }
                }
            });
            Button closeDialogButton = (Button) layout.findViewById(R.id.btn_close_dialog);
            // Closing is also left to the listener; the button does not dismiss the dialog or
            // unregister any receiver.
            closeDialogButton.setOnClickListener(new View.OnClickListener() {
  			  public void onClick(View v) {
  				if(scanDialogListener != null){
		        	scanDialogListener.onCloseButtonClick();
		        }
  			   }
  			  });
            
            return dialog;
        }
    }
	
	/**
	 * The callbacks through which the owner drives the dialog: two button clicks, state reports
	 * from setState, and completed typed input.
	 */
	public interface ScanDialogListener {
		void onStateChangedButtonClick();
		void onCloseButtonClick();
		void stateChanged(int state);
		void textInputComplete(String text);
	}

	
}
