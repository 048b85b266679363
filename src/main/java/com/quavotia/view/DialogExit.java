/*
 * Shows the exit dialog from layout_dlg_exit in dialog_exit_style. Each of its two buttons
 * dismisses the dialog and then calls its own ExitListener method, so the listener from the
 * constructor must not be null by the first click.
 */
package com.quavotia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quavotia.monga.uc.R;

/**
 * The game's own exit dialog: OK and cancel each dismiss it and then tell the listener.
 */
public class DialogExit extends Dialog {

	public interface ExitListener {
		void okLinstener();
		void cancleLinstener();
	}

	private ExitListener mListener;

	public DialogExit(Context context, ExitListener listener) {
		super(context, R.style.dialog_exit_style);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dlg_exit);
		findViewById(R.id.btn_exit_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback closes the dialog even when the listener finishes
				// the activity.
				dismiss();
				mListener.okLinstener();
			}
		});
		findViewById(R.id.btn_exit_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.cancleLinstener();
			}
		});
	}
}
