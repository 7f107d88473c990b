package com.valmeren.co.dom;

import com.garrarix.b3.dom.ElementImpl;
import com.valmeren.co.ContentInfoCo;

/**
 * <code>&lt;ContentInfo license=".."/&gt;</code>.
 */
public class ContentInfoCoImpl extends ElementImpl implements ContentInfoCo {

    public ContentInfoCoImpl(String p_license) {
        super("ContentInfo");
        // The parser passes null here, and the source's license attribute is copied in afterwards.
        setAttribute("license", p_license);
    }
}
