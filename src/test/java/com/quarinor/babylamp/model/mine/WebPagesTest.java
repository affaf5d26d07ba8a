package com.quarinor.babylamp.model.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.quarinor.account.AccountTestBase;
import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.manager.TokenManager;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.common.webview.WebViewActivity;
import com.quarinor.babylamp.model.about.UserAgreementActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The web pages and the JS bridge that answers their FXJSBridge:// prompts; the help images.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AccountTestBase {

    /**
     * Relies on the wrapper's child at index 0 being the platform WebView; the cast fails
     * otherwise.
     */
    private static android.webkit.WebView inner(WebView webView) {
        return (android.webkit.WebView) webView.getChildAt(0);
    }

    /**
     * Set by the JsResult receiver when the app confirms or cancels the prompt; it is cleared
     * before each prompt, so it reports on the last one only.
     */
    private boolean answered;

    private String prompt(WebViewActivity screen, String message) {
        // Defaults the page to the shop's own host, the one whose prompts the bridge serves.
        return prompt(screen, "https://shop", message);
    }

    /** The prompt of a page at pageUrl as the browser hands it to the app; returns what the bridge loads back. */
    private String prompt(WebViewActivity screen, String pageUrl, String message) {
        android.webkit.WebView page = inner(screen.mWebView);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        answered = false;
        // The default value is empty; idling the main looper afterwards lets an answer posted by
        // the bridge be loaded before the last URL is read.
        chrome.onJsPrompt(page, pageUrl, message, "", new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answered = true;
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void shopPageAnswersTheBridgeAndLogsOut() {
        MarketActivity shop = Robolectric.buildActivity(MarketActivity.class,
                new Intent().putExtra("url", "https://shop/index.html")).setup().get();
        assertEquals("https://shop/index.html", shadowOf(inner(shop.mWebView)).getLastLoadedUrl());

        // Port 7 identifies the call and must come back in the reply, together with isSupport 1.
        String answer = prompt(shop, "FXJSBridge://BridgeImpl/isNativeConfig?{\"data\":{\"js_ver\":1},\"port\":7}");
        assertTrue(answer, answer.startsWith("javascript:FXJSBridge.onComplete("));
        assertTrue(answer, answer.contains("\"port\":7") && answer.contains("\"isSupport\":1"));

        AccountPreferences.getInstance().setLoginStatus(true);
        // When logged in with a stored access token, a plain token request with isRefresh 0 gets
        // that token back.
        TokenManager.getInstance().saveTokens("token-1", "refresh-1", "3600", "3600");
        answer = prompt(shop, "FXJSBridge://BridgeImpl/requestTokenFromNative?"
                + "{\"data\":{\"isRefresh\":0,\"hasOldToken\":0,\"token\":\"\"},\"port\":8}");
        assertTrue(answer, answer.contains("\"token\":\"token-1\""));

        // The log-out call finishes the shop, starts the login screen from the application, and
        // leaves the token status LOGOUT.
        prompt(shop, "FXJSBridge://BridgeImpl/requestNativeLogOut?{\"data\":{},\"port\":9}");
        assertTrue(shop.isFinishing());
        assertEquals(AccountActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TokenManager.TokenStatus.LOGOUT, TokenManager.getInstance().getTokenStatus());
    }

    @Test
    public void tokenRequestsAreAnsweredAndKeptOutOfTheLog() {
        MarketActivity shop = Robolectric.buildActivity(MarketActivity.class,
                new Intent().putExtra("url", "https://shop/index.html")).setup().get();
        AccountPreferences.getInstance().setLoginStatus(true);
        TokenManager.getInstance().saveTokens("token-1", "refresh-1", "3600", "3600");
        // a refresh asked while the access token still holds gets that token
        String answer = prompt(shop, "FXJSBridge://BridgeImpl/requestTokenFromNative?"
                + "{\"data\":{\"isRefresh\":1,\"hasOldToken\":1,\"token\":\"page-token-9\"},\"port\":3}");
        assertTrue(answer, answer.contains("\"port\":3") && answer.contains("\"token\":\"token-1\""));
        // Every log message is scanned, because the page's own token must never be written to the
        // log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("page-token-9"));
        }
    }

    @Test
    public void onlyTheShopsOwnPagesReachTheBridgeAndEveryPromptIsAnswered() {
        MarketActivity shop = Robolectric.buildActivity(MarketActivity.class,
                new Intent().putExtra("url", "https://shop/index.html")).setup().get();
        String before = shadowOf(inner(shop.mWebView)).getLastLoadedUrl();
        // A prompt from another host loads nothing new, so the last URL stays as it was, yet its
        // JsResult is still completed.
        assertEquals(before, prompt(shop, "https://other.example/page.html",
                "FXJSBridge://BridgeImpl/isNativeConfig?{\"data\":{\"js_ver\":1},\"port\":7}"));
        assertTrue(answered);
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        // A message that is not a bridge call, here from the help page, is also completed rather
        // than left pending.
        prompt(help, "https://aircleaner.example/aircleaner/help.html", "hello");
        assertTrue(answered);
    }

    @Test
    public void aPageThatLoadsAfterAFailedOneIsShown() {
        MarketActivity shop = Robolectric.buildActivity(MarketActivity.class,
                new Intent().putExtra("url", "https://shop/index.html")).setup().get();
        android.webkit.WebView page = inner(shop.mWebView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An error followed by that page's finish shows the reload view; a later finish with no
        // new error shows the web view and hides the reload view, so an error affects only the
        // finish right after it.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://shop/index.html");
        client.onPageFinished(page, "https://shop/index.html");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.web_reload).getVisibility());
        client.onPageFinished(page, "https://shop/index.html");
        assertEquals(View.VISIBLE, shop.mWebView.getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.web_reload).getVisibility());
    }

    @Test
    public void agreementAndHelpPagesLoadWithoutTheBridge() {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        assertTrue(shadowOf(inner(agreement.mWebView)).getLastLoadedUrl().endsWith("user-agreement.html"));
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        assertTrue(shadowOf(inner(help.mWebView)).getLastLoadedUrl().endsWith("help.html"));
        // the agreement is also reached by its action from the register screen
        assertEquals(UserAgreementActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent("com.quarinor.babylamp.models.about.UserAgreementActivity"), 0)
                .activityInfo.name);
    }

    @Test
    public void helpShowsTheTwelveInstructionImages() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.recyclerView);
        // The help list holds exactly 12 instruction images.
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
