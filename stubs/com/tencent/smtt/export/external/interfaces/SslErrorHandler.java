// Stand-in for the X5 engine's SSL error handler: only passed to the page client; the load is cancelled after it returns.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
}
