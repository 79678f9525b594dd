/* Stand-in for the Xiaohongshu share SDK (not served by Maven Central): an image of a note. */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsImageResourceBean {
    public final String url;

    private XhsImageResourceBean(String url) {
        this.url = url;
    }

    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url);
    }
}
