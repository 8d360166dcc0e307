/*
 * Shows TenPay's WAP pay page in a dialog and turns how the page ends into one of three callbacks.
 * The page URL is the configured address plus token_id and every reserved pair. Each finished page
 * is checked for pay_result, and only a page that has it closes the dialog and reports. A load
 * error, or the user cancelling the dialog, reports a cancel instead.
 */
package com.fentenix.pay.channel.tenpay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentenix.ui.res.ResourceHelper;

import java.util.Map;

/**
 * TenPay's WAP pay page (the setting tenpay_wap_url) for one token. The page ends on a URL that
 * carries pay_result, 0 when paid.
 */
public class TenPayWebViewDialog extends Dialog {

    public interface ITenPayWebViewCallback {
        void PaySuccess();

        void PayError(String errCode);

        /** @param showCancelDialog true when the user closed the page, false when it failed to load */
        void PayCancel(boolean showCancelDialog);
    }

    public TenPayWebViewDialog(Context context, String tokenId, Map<String, String> reserved,
                               final ITenPayWebViewCallback callback) {
        super(context);
        Uri.Builder page = Uri.parse(ResourceHelper.getString(context, "tenpay_wap_url")).buildUpon()
                .appendQueryParameter("token_id", tokenId);
        // Pairs follow the map's iteration order and are encoded by Uri.Builder. A null map throws
        // here.
        for (Map.Entry<String, String> entry : reserved.entrySet()) {
            page.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // getQueryParameter throws on opaque URIs such as about:blank, so those are
                // treated like pages without a result.
                String payResult = uri.isHierarchical() ? uri.getQueryParameter("pay_result") : null;
                if (payResult == null) {
                    return;
                }
                // Closing with dismiss does not fire the cancel listener, so a page that ends with
                // a result is not also reported as a cancel.
                dismiss();
                // "0" means paid. Any other value, for example "4", is passed to PayError as "4".
                if ("0".equals(payResult)) {
                    callback.PaySuccess();
                } else {
                    callback.PayError(payResult);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismiss();
                callback.PayCancel(false);
            }
        });
        setContentView(webView);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.PayCancel(true);
            }
        });
        // Loaded last, after the client is set, so the first page is already watched.
        webView.loadUrl(page.build().toString());
    }
}
