// Stand-in for the X5 engine's web resource error: only passed to the page client, which reads nothing from it.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
}
