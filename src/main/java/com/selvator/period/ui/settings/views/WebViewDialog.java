/*
 * Dialog that shows a web page in a WebView with a single Close button.
 */
package com.selvator.period.ui.settings.views;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.selvator.period.R;

public final class WebViewDialog {
    private final AlertDialog dialog;

    public final void show() {
        this.dialog.show();
    }

    public WebViewDialog(Context context, String url) {
        WebView webView = new WebView(context);
        // Loading starts here in the constructor, before show is called. The Close button has no
        // listener and only dismisses the dialog.
        webView.loadUrl(url);
        AlertDialog created = (new AlertDialog.Builder(context)).setPositiveButton((CharSequence)context.getString(R.string.app_close), null).setView((View)webView).create();
        this.dialog = created;
    }
}
