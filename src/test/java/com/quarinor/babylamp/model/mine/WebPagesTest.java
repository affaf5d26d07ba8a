package com.quarinor.babylamp.model.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.quarinor.account.AccountTestBase;
import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.manager.TokenManager;
import com.quarinor.account.store.AccountPreferences;
import com.quarinor.babylamp.R;
import com.quarinor.babylamp.model.about.UserAgreementActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * P3: the web pages and the JS bridge that answers their FXJSBridge:// prompts; the help images.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AccountTestBase {

    private static android.webkit.WebView inner(WebView webView) {
        return (android.webkit.WebView) webView.getChildAt(0);
    }

    /** The page's prompt as the browser hands it to the app; returns what the bridge loads back. */
    private static String prompt(MarketActivity shop, String message) {
        android.webkit.WebView page = inner(shop.mWebView);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        chrome.onJsPrompt(page, "https://shop", message, "", new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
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

        String answer = prompt(shop, "FXJSBridge://BridgeImpl/isNativeConfig?{\"data\":{\"js_ver\":1},\"port\":7}");
        assertTrue(answer, answer.startsWith("javascript:FXJSBridge.onComplete("));
        assertTrue(answer, answer.contains("\"port\":7") && answer.contains("\"isSupport\":1"));

        AccountPreferences.getInstance().setLoginStatus(true);
        TokenManager.getInstance().saveTokens("token-1", "refresh-1", "3600", "3600");
        answer = prompt(shop, "FXJSBridge://BridgeImpl/requestTokenFromNative?"
                + "{\"data\":{\"isRefresh\":0,\"hasOldToken\":0,\"token\":\"\"},\"port\":8}");
        assertTrue(answer, answer.contains("\"token\":\"token-1\""));

        prompt(shop, "FXJSBridge://BridgeImpl/requestNativeLogOut?{\"data\":{},\"port\":9}");
        assertTrue(shop.isFinishing());
        assertEquals(AccountActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TokenManager.TokenStatus.LOGOUT, TokenManager.getInstance().getTokenStatus());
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
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
