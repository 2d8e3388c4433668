/*
 * Hosts a full-screen WebView that opens a stored site address and keeps a draggable floating
 * button over it. onCreate reads the address, sets up the WebView and shows the floating window.
 * Tapping the button's text posts a message to myhandler, which on the main thread opens a popup
 * beside the button and hides the floating window until the popup is dismissed. The popup's
 * buttons reload, go back, clear the cache or return home in the WebView. Page file pickers store
 * their callback in one of two fields and launch the image gallery; onActivityResult sends the
 * picked image, or null, back to that callback and then clears the field.
 */
package com.velrania.t6

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.example.activity.BaseActivity
import com.lzf.easyfloat.interfaces.OnInvokeView
import com.velrania.t6.utils.ConfigPro
import com.velrania.t6.widget.CreateUserPopWin

import java.net.URISyntaxException
import java.util.Timer
import java.util.TimerTask

import unnamed.MyCustomView

class MainActivity : BaseActivity(), View.OnClickListener {
    private  lateinit var _webView:WebView
    /**
     * Stays empty unless onCreate finds a non-blank stored value; siteUrl adds a scheme when it
     * lacks one.
     */
    private var _url:String = ""
    private var _createUserPopWin: CreateUserPopWin? = null
    /**
     * Request code that ties the gallery pick started by the chrome client to the branch in
     * onActivityResult that answers the page.
     */
    private val PICK_REQUEST = 10001
    /**
     * Pending single-Uri callback set by the openFileChooser overloads; it stays set until
     * onActivityResult answers it and resets it to null, so it is answered once.
     */
    var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser, which expects an array of Uris; onActivityResult
     * checks it before uploadMessage when answering a successful pick.
     */
    var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    // 构造一个handler
    val myhandler: Handler = object: Handler(Looper.getMainLooper())
    {
        // what 1 carries the tapped floating view in obj and opens the popup next to it; what 2
        // only logs. Running on the main looper lets showPopWin touch views.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Log.d(Trace, "adddddddddd22222")
            when (msg.what) {
                1 -> {
                    Log.d(Trace, "successs")
                    showPopWin(msg.obj as View)
                }

                2 -> {
                    Log.d(Trace, "faile")
                }
            }
        }
    }
    /**
     * Shared by every popup instance; the ids are looked up from the views clicked inside
     * CreateUserPopWin. Clear passes true so disk files are removed as well, then reloads so the
     * page is fetched again.
     */
    private val onPopClickListener: View.OnClickListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                 R.id.refresh -> _webView.reload()
                 R.id.back -> _webView.goBack()
                 R.id.clear -> {
                    _webView.clearCache(true)
                    _webView.reload()
                }
                 R.id.home -> _webView.loadUrl(siteUrl())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A missing or blank stored value leaves _url empty.
        val requestUrl = ConfigPro.get(this.applicationContext,ConfigPro._url) ?: ""
        if(requestUrl.isNotBlank()){
            _url = requestUrl
        }
        Log.d(Trace,"RequestUrl:"+requestUrl)
        // initWebView must run after setContentView, since it looks up the WebView in that layout,
        // and after _url is set, since it loads siteUrl().
        initWebView()
        showActivityFloat(TAG_1)

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                //横屏
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        Log.d(Trace, "hhhhh")
                    }
                }, 2000)

            }
            Configuration.ORIENTATION_PORTRAIT -> {
                //竖屏
                Log.d(Trace, "竖屏1")
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        Log.d(Trace, "vvvvv")
                    }
                }, 2000)
            }
            else -> {
            }
        }
    }

    /**
     * Only logs; the popup buttons are handled by onPopClickListener instead.
     */
    override fun onClick(v: View?) {
        Log.d(Trace, "test")
    }
    fun showPopWin(floatView: View) {
        // The popup is created once and reused; its dismiss listener brings the floating window
        // back, pairing with the hide at the end of this method.
        if (_createUserPopWin == null) {
            _createUserPopWin = CreateUserPopWin(this, onPopClickListener)
            _createUserPopWin!!.setOnDismissListener {
                showFloat()
            }
        }
        val screenWidth = floatView.context.resources.displayMetrics.widthPixels
        val location = IntArray(2)
        floatView.getLocationOnScreen(location) //获取自身在真实屏幕所处位置。
        // measure(0, 0) passes unspecified specs, so the view reports its preferred size even if
        // it has not been laid out.
        floatView.measure(0, 0);
        val myViewHeight = floatView.measuredHeight
        val myViewWidth = floatView.measuredWidth
        // Example: on a 1080 px screen, a button at x=1000 and 100 px wide puts the popup at
        // x=600, to its left; one at x=10 puts it at x=130, to its right. Both raise it by one
        // button height.
        if (location[0] > screenWidth / 2) { //判断是悬浮窗在右侧还是左侧。
            location[0] -= myViewWidth * 4
            location[1] -= myViewHeight
        } else {
            location[0] += myViewWidth + 20
            location[1] -= myViewHeight
        }
        _createUserPopWin!!.show(_webView.rootView, location[0], location[1])
        // The floating window stays hidden while the popup is open, until the dismiss listener
        // calls showFloat.
        EasyFloat.hide(TAG_1)
    }

    private fun showFloat(){
        EasyFloat.show(TAG_1)
    }
    // The site address as the first load and Home load it: https:// goes before a scheme-less one.
    private fun siteUrl(): String {
        return if (_url.startsWith("http://") || _url.startsWith("https://")) _url else "https://$_url"
    }
    private fun initWebView() {
        _webView = findViewById<WebView>(R.id.webView)
        _webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
            //重写此方法防止webview被系统自带的浏览器打开,碰到http:或https:不做处理其他交给系统处理
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning false for a null url leaves the navigation to the WebView itself.
                if (url == null) return false
                // Web links load in this same WebView; returning true tells the WebView the app
                // has handled the URL.
                return if (url.startsWith("http://") || url.startsWith("https://")) {
                    _webView.loadUrl(url)
                    true
                } else if (url.startsWith("intent://")) {
                    try {

                        // Adding the browsable category, clearing component and selector and
                        // masking out the four URI-grant flags means the intent resolves only by
                        // its action and data among browsable activities.
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                        //varify whether it can be resolve by any app in the device
                        val resolves = packageManager.queryIntentActivities(intent, 0)
                        // Nothing is launched when no activity resolves; a malformed intent URI is
                        // logged, and in both cases the link is still consumed by returning true.
                        if ( resolves.size >0) {
                            startActivityIfNeeded(intent, -1)
                        }

                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                        Log.d("resolves", "none LINE")
                    }
                    true
                } else {
                    try {
                        // Any other scheme, such as tel: or mailto:, goes to the system as
                        // ACTION_VIEW; if no app handles it, the exception is printed and the link
                        // is still consumed.
                        val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    true
                }
            }
        })
        _webView.setWebChromeClient(object : WebChromeClient() {

            // Each of these three entry points stores the single-Uri callback and opens the same
            // gallery picker.
            fun openFileChooser(valueCallback: ValueCallback<Uri>?) {
                uploadMessage = valueCallback
                openImageChooserActivity()
            }

            fun openFileChooser(valueCallback: ValueCallback<*>?, acceptType: String?) {
                // The wildcard callback is cast unchecked to ValueCallback<Uri>.
                uploadMessage = valueCallback as ValueCallback<Uri>?
                openImageChooserActivity()
            }

            override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?
            ) {
                uploadMessage = valueCallback
                openImageChooserActivity()
            }

            // Returning true tells the WebView this callback will be answered; the accept types in
            // fileChooserParams are not read, so the picker always shows images.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }

            private fun openImageChooserActivity() {
                // ACTION_PICK on the external images collection limits the choice to images; the
                // result comes back in onActivityResult under PICK_REQUEST.
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, PICK_REQUEST)
            }
        })
        _webView.getSettings().setJavaScriptEnabled(true)
        _webView.getSettings().setAllowFileAccess(true) // 设置允许访问文件数据
        _webView.getSettings().setSupportZoom(false)
        _webView.getSettings().setBuiltInZoomControls(true)
        // Wide viewport plus overview mode lets pages use their meta viewport width and start
        // zoomed out to fit the screen.
        _webView.getSettings().setUseWideViewPort(true)

        _webView.getSettings().setLoadWithOverviewMode(true) //激活WebView为大视图模式
        // 设置窗口属性
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true) // 让JavaScript自动打开窗口，默认为false。
        _webView.getSettings().setLoadsImagesAutomatically(true) // 设置自动加载图片
        _webView.getSettings().setDomStorageEnabled(true) // 设置开启DOM存储功能

        val agent = _webView.getSettings().getUserAgentString()
        // The suffix is appended with no space, for example "...Mobile Safari/537.36app/H5", so
        // pages can detect this app from the agent string.
        _webView.getSettings().setUserAgentString("${agent}app/H5") //设置系统标识

        // First load; later navigations pass through shouldOverrideUrlLoading.
        _webView.loadUrl(siteUrl())


    }

    /**
     * Only a RESULT_OK reply to PICK_REQUEST passes a picked Uri. Every other outcome answers
     * whichever callback is pending with null, so the page's chooser is not left waiting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("requestCode", requestCode.toString())
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_REQUEST) {
                // A result that arrives with no pending callback is ignored.
                if (uploadMessage == null && uploadMessageAboveL == null) return
                Log.d("requestCode-2", data?.data.toString())

                val result = if (data == null || resultCode != RESULT_OK) null else data.data
                // The array callback gets a one-element array, or null when the returned Intent
                // holds no Uri.
                if (uploadMessageAboveL != null) {
                    if (result == null) {
                        uploadMessageAboveL?.onReceiveValue(null)
                    } else {
                        uploadMessageAboveL?.onReceiveValue(arrayOf(result))
                    }
                    uploadMessageAboveL = null
                } else if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(result)
                    uploadMessage = null
                }
            } else {
                // A different request code that returns OK still cancels the pending chooser with
                // null.
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                } else if (uploadMessageAboveL != null) {
                    uploadMessageAboveL?.onReceiveValue(null)
                    uploadMessageAboveL = null
                }
            }
        } else {
            // A cancelled pick, for example after pressing back, answers with null.
            if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL?.onReceiveValue(null)
                uploadMessageAboveL = null
            }
        }
    }

    companion object {
        private const val Trace = "Trace"
        /**
         * Tag of the floating window built by showActivityFloat, which is hidden and shown again
         * around the popup.
         */
        private const val TAG_1 = "TAG_1"
        private const val TAG_2 = "TAG_2"
    }



    private fun showActivityFloat(tag: String) {
        // Dismissing any window with this tag first keeps repeated calls from stacking windows.
        // SidePattern is set twice, and the later RESULT_HORIZONTAL is the one the builder keeps.
        EasyFloat.dismiss(tag)
        EasyFloat.with(this)
            // 设置浮窗xml布局文件，并可设置详细信息
            .setSidePattern( SidePattern.RIGHT)
            .setImmersionStatusBar(true)
            .setGravity(Gravity.CENTER_VERTICAL, 5, 0)
            .setLayoutChangedGravity( Gravity.CENTER_VERTICAL)
            .setSidePattern( SidePattern.RESULT_HORIZONTAL)
            .setLayout( MyCustomView(this), OnInvokeView {
                // The tap goes through myhandler instead of opening the popup directly, and passes
                // the tapped view so showPopWin can place the popup next to it.
                val textV = it.findViewById<TextView>(R.id.textView)
                textV.setOnClickListener { v ->
                    val message = Message()
                    message.what = 1
                    message.obj = v
                    myhandler.sendMessage(message)
                }
            })
            .setTag(tag)
            .registerCallback {
                // These callbacks only log through toast, apart from touch and drag, which change
                // the text view's background.
                createResult { isCreated, msg, view ->

                    toast("isCreated: $isCreated")
                }
                show {
                    toast("show")
                }
                hide {
                    toast("hide")
                }
                dismiss {

                    toast("dismiss111")
                }
                touchEvent { view, event ->

                    if (event.action == MotionEvent.ACTION_DOWN) {
                        view.findViewById<TextView>(R.id.textView).setBackgroundResource(R.drawable.corners_touch)

                    }
                }
                drag { view, _ ->
                    val tv = view.findViewById<TextView>(R.id.textView)
                    tv.setBackgroundResource(R.drawable.corners_drag)
                    // mutate gives this view its own copy of the drawable, so the alpha of 120 out
                    // of 255 does not change other users of the same resource.
                    val background: Drawable = tv.background.mutate()
                    background.alpha = 120
                }
                dragEnd {
                    val tv = it.findViewById<TextView>(R.id.textView)
                    val location = IntArray(2)
                    tv.getLocationOnScreen(location) //获取自身在真实屏幕所处位置。
                    // A screen x above 10 means the view did not end up against the left edge, and
                    // each case gets its own background.
                    if(location[0]>10){
                        tv.setBackgroundResource(R.drawable.corners_drag_end_left)
                    }else{
                        tv.setBackgroundResource(R.drawable.corners_drag_end_right)

                    }
                }
            }
            .show()
    }


    private fun showActivity2(tag: String) {
        EasyFloat.dismiss(TAG_1)
        EasyFloat.with(this)
            // 设置浮窗xml布局文件，并可设置详细信息
            .setTag(tag)
            .setGravity(Gravity.CENTER ,0,200 )
            .setLayoutChangedGravity( Gravity.CENTER)
            .setLayout(R.layout.activity_operating_floor, OnInvokeView { ll ->
                ll.findViewById<ImageView>(R.id.refresh)
                    .setOnClickListener { v1: View? -> _webView.reload() }

                ll.findViewById<ImageView>(R.id.back)
                    .setOnClickListener { v1: View? ->
                        Log.d(Trace, "click back")
                        _webView.goBack()
                    }

                ll.findViewById<ImageView>(R.id.clear)
                    .setOnClickListener {
                    }

                ll.findViewById<ImageView>(R.id.home)
                    .setOnClickListener { v1: View? -> _webView.loadUrl(_url) }
            })
            .show()
    }
    /**
     * Only writes the string to the log under the Trace tag; no Toast is shown.
     */
    fun toast(string: String = "onClick") {
        Log.d(Trace,string)
    }
    // 接收请求参数
    private fun fnGetH5params() {
        // Reads the data URI of the launching Intent, if there is one, and shows its channel and
        // fbclid query values in a long Toast; missing parameters print as null.
        val urlData = intent.data
        if (urlData != null) {
            val queryParameterNames = urlData.queryParameterNames
            val param1 = urlData.getQueryParameter("channel")
            val param2 = urlData.getQueryParameter("fbclid")

            Toast.makeText(this, "QueryParameters: $queryParameterNames, Param1: $param1, Param2: $param2", Toast.LENGTH_LONG).show()
        }
    }

}
