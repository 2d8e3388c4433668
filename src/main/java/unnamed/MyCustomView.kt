/*
 * Inflates float_custom straight into this FrameLayout as it is built, so the overloaded
 * constructors let it be created from code or XML.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.velrania.t6.R

class MyCustomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // 使用Inflater加载XML布局文件
        LayoutInflater.from(context).inflate(R.layout.float_custom, this)
    }

}
