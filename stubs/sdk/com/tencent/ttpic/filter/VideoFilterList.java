/* Stand-in for Tencent ttpic's VideoFilterList (not served by any registry): a list of GL filters; empty, valid until destroyed. */
package com.tencent.ttpic.filter;

public class VideoFilterList {

    private boolean destroyed;

    public boolean isValid() {
        return !destroyed;
    }

    public void ApplyGLSLFilter() {
    }

    public void destroy() {
        destroyed = true;
    }
}
