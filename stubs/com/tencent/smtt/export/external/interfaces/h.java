// Stand-in for the X5 engine's JS prompt result: a(value) answers the page's prompt() with value.
package com.tencent.smtt.export.external.interfaces;

public interface h {

    void a(String value);
}
