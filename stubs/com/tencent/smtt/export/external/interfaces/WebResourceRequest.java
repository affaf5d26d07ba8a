// Stand-in for the X5 engine's web resource request: isForMainFrame() tells whether the request is for the main frame.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {

    boolean isForMainFrame();
}
