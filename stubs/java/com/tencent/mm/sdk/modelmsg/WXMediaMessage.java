// Stand-in for the WeChat SDK's WXMediaMessage: title, description and linked page of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    /**
     * This field is typed WXWebpageObject here, but in the WeChat SDK it is the IMediaObject
     * interface, so other media kinds fit.
     */
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
