// Stand-in for the X5 engine's JS prompt result: confirm(value) answers the page's prompt() with value.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult {

    void confirm(String value);
}
