// Stand-in for vudroid's PDF codec context (org.vudroid.pdfdroid, not served by any registry): no native
// PDF engine is rebuilt here; it only lets DocActivity run.
package org.vudroid.pdfdroid.codec;

public class PdfContext {
}
