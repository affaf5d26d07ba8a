// Stand-in for the X5 engine's SSL error: only passed to the page client, which reads nothing from it.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
