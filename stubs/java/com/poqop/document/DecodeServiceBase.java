// Stand-in for vudroid's page decode service (com.poqop.document, not served by any registry): holds the
// codec context; nothing is decoded.
package com.poqop.document;

import org.vudroid.pdfdroid.codec.PdfContext;

public class DecodeServiceBase {
    private PdfContext context;

    public DecodeServiceBase(PdfContext context) {
        this.context = context;
    }

    public void recycle() {
        context = null;
    }
}
