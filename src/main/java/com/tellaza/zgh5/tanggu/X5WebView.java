/*
 * Game page's web view: a Tencent SDK WebView built from layout attributes, adding nothing.
 */
package com.tellaza.zgh5.tanggu;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The game page's web view.
 */
public class X5WebView extends WebView {
	public X5WebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
