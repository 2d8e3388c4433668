// Stand-in (see EasyFloat.kt): receives a float's view once it is shown.
package com.lzf.easyfloat.interfaces

import android.view.View

fun interface OnInvokeView {
    fun invoke(view: View)
}
