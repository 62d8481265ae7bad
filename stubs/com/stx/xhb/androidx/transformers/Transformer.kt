// Stand-in for the XBanner library (not served by any registry here): the page change animations.
package com.stx.xhb.androidx.transformers

enum class Transformer {
    /** The plain slide from one page to the next. */
    Default
}
