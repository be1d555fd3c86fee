package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;

/**
 * The base of the SDK's dialogs.
 */
public class Tg_com_dialog extends Dialog {
	public Tg_com_dialog(Context context) {
		super(context);
	}
}
