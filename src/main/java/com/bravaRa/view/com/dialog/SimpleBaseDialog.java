/*
 * Shows a two-button message dialog and reports which button was tapped to the listener it is
 * given. Its theme, layout and view ids are looked up by resource name in the host package. Either
 * button first dismisses the dialog and then calls the listener. Button one sends code 1 and
 * button two sends code 2, each with an empty Bundle.
 */
package com.bravaRa.view.com.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mayisdk.means.OutilTool;
import com.mayisdk.msdk.api.listener.TgSdkResultListener;
import com.bravaRa.view.com.Tg_com_dialog;

/**
 * @ClassName : SimpleBaseDialog
 */
public class SimpleBaseDialog extends Tg_com_dialog {
	
	TgSdkResultListener tgSdkResultListener;
	
	/**
	 * 构造函数
	 */
	public SimpleBaseDialog(Context activity, String msg, String tab1,String tab2,TgSdkResultListener tgSdkResultListener) { 
		  super(activity);
		this.tgSdkResultListener = tgSdkResultListener;
		
		    // The theme is set on the context before the layout is inflated, so the views inflated
		    // below are built with it.
		    getContext().setTheme(OutilTool.getIdByName("zs_style_dialog","style", activity.getPackageName(), activity));
		
			View layout =View.inflate(getContext(), OutilTool.getIdByName("tg_hymayi_layout_dialog_type_view", "layout", activity.getPackageName(), activity), null);
			setContentView(layout);
		
	 
		// The two buttons and the message view must exist under these names in the inflated
		// layout.
		Button button1 = findViewById(OutilTool.getIdByName("button1","id", activity.getPackageName(), activity));
		Button button2 = findViewById(OutilTool.getIdByName("button2","id", activity.getPackageName(), activity));
		TextView message = findViewById(OutilTool.getIdByName("hxmayi_id_dialog_message","id", activity.getPackageName(), activity));
		message.setText(msg);
		button1.setText(tab1);
		button2.setText(tab2);
 
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener never sees it
				// still showing.
				dismiss();
				tgSdkResultListener.onCallback(1, new Bundle());
				 
			}
		});
 
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				tgSdkResultListener.onCallback(2, new Bundle());
			}
		});
	}
}
