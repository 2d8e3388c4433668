// Stand-in (see EasyFloat.kt): where a float docks after a drag.
package com.lzf.easyfloat.enums

enum class SidePattern {
    // The right edge.
    RIGHT,
    // The nearer of the left and right edges.
    RESULT_HORIZONTAL
}
