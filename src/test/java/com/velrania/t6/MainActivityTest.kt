/*
 * Robolectric tests that start MainActivity after writing or removing the stored address in
 * ConfigPro, then check what its WebView loads and how its floating text, popup, link handling,
 * file chooser and rotation behave. The helpers build on one another: start stores the address and
 * runs the activity to resumed, touch sends one synthetic event through the decor view at the
 * float's text and then drains the main looper, and drag and openPopup chain touches into a drag
 * or a tap. StartIfNeededShadow keeps the last intent in a static field, which the link test reads
 * and clears itself.
 */
package com.velrania.t6

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.TextView
import com.velrania.t6.utils.ConfigPro
import com.velrania.t6.widget.CreateUserPopWin
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Null removes the key, so the activity starts with no address; any other value is stored as
     * given, with or without a scheme, which the first test relies on.
     */
    private fun start(address: String?): MainActivity {
        if (address == null) ConfigPro.remove(app, ConfigPro._url) else ConfigPro.put(app, ConfigPro._url, address)
        // setup drives the activity through create, start, resume and making it visible, so views
        // are laid out and have screen positions before any touch.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun web(activity: Activity) = activity.findViewById<WebView>(R.id.webView)

    private fun text(activity: Activity) = activity.findViewById<TextView>(R.id.textView)

    private fun location(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }

    private fun screenX(view: View) = location(view)[0]

    /**
     * The popup's root view carries the WindowManager.LayoutParams it was shown with, so x is the
     * horizontal offset it was placed at.
     */
    private fun popupX(popup: PopupWindow) = (popup.contentView.rootView.layoutParams as WindowManager.LayoutParams).x

    /** Sends one touch to the screen at the float's text, moved by dx. */
    private fun touch(activity: Activity, action: Int, dx: Float = 0f) {
        // The point is 5 px inside the text's top-left corner so it lands on the float; dx shifts
        // only x.
        val at = location(text(activity))
        val now = SystemClock.uptimeMillis()
        // An event from obtain has raw coordinates equal to the ones given, and the float's drag
        // code works from rawX and rawY, so a move of dx shifts the float by exactly dx.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5 + dx, at[1] + 5f, 0))
        // Draining the main looper runs anything the touch posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drag(activity: Activity, dx: Float) {
        // All three events start from the float's current place; a dx beyond the touch slop makes
        // this a drag that ends in docking, not a tap.
        touch(activity, MotionEvent.ACTION_DOWN)
        touch(activity, MotionEvent.ACTION_MOVE, dx)
        touch(activity, MotionEvent.ACTION_UP)
    }

    private fun background(activity: Activity) = shadowOf(text(activity).background).createdFromResId

    private fun openPopup(activity: Activity): PopupWindow {
        // A down and an up with no move in between is a tap, which is what opens the popup.
        touch(activity, MotionEvent.ACTION_DOWN)
        touch(activity, MotionEvent.ACTION_UP)
        return shadowOf(app).latestPopupWindow
    }

    @Test
    fun loadsTheStoredAddress() {
        assertEquals("https://site.example", shadowOf(web(start("site.example"))).lastLoadedUrl)
        val page = web(start("http://site.example/a"))
        assertEquals("http://site.example/a", shadowOf(page).lastLoadedUrl)
        assertTrue(page.settings.userAgentString.endsWith("app/H5"))
        // With no stored address the page view still comes up shown.
        assertTrue(web(start(null)).isShown)
    }

    @Test
    fun floatIsTouchedDraggedAndDocked() {
        val activity = start("site.example")
        assertTrue(text(activity).isShown)
        // A down alone gives the float its touched background before any move.
        touch(activity, MotionEvent.ACTION_DOWN)
        assertEquals(R.drawable.corners_touch, background(activity))
        val before = screenX(text(activity))
        // 60 px is past the touch slop, so the move counts as a drag: the float switches to the
        // drag background at alpha 120 and follows the finger.
        touch(activity, MotionEvent.ACTION_MOVE, 60f)
        assertEquals(R.drawable.corners_drag, background(activity))
        assertEquals(120, text(activity).background.alpha)
        // In the drag code x = rawX - grabX with grabX = downRawX - x, so the float moves by
        // exactly the 60 px the finger did.
        assertEquals(before + 60, screenX(text(activity)))
        touch(activity, MotionEvent.ACTION_UP)
        // Let go with its centre still in the left half, the float docks at x 0.
        assertEquals(0, screenX(text(activity)))
        assertEquals(R.drawable.corners_drag_end_right, background(activity))

        // Robolectric's default screen is 320 px wide, so moving 200 px from x 0 puts the centre
        // past 160 and the float docks at the right edge, screen width minus its own width.
        drag(activity, 200f)
        assertEquals(app.resources.displayMetrics.widthPixels - text(activity).width, screenX(text(activity)))
        assertEquals(R.drawable.corners_drag_end_left, background(activity))
        // A drag cancels the touch for the layout's views, so neither drag opened a popup.
        assertFalse(shadowOf(app).latestPopupWindow?.isShowing ?: false)
    }

    @Test
    fun tapOpensThePopupBesideTheFloat() {
        val activity = start("site.example")
        val popup = openPopup(activity)
        // A tap shows a CreateUserPopWin and hides the float while it is up.
        assertTrue(popup is CreateUserPopWin && popup.isShowing)
        val floatWidth = text(activity).width
        assertFalse(text(activity).isShown)
        // Docked left, the popup opens 20 px to the right of the float's right edge.
        assertEquals(screenX(text(activity)) + floatWidth + 20, popupX(popup))
        popup.dismiss()
        // Dismissing the popup brings the float back.
        assertTrue(text(activity).isShown)

        drag(activity, 200f)
        val right = openPopup(activity)
        // Docked right, the popup sits four float widths to the left of the float.
        assertEquals(screenX(text(activity)) - floatWidth * 4, popupX(right))
    }

    @Test
    fun popupButtonsDriveThePage() {
        val activity = start("site.example/home")
        val page = shadowOf(web(activity))
        val popup = openPopup(activity).contentView
        popup.findViewById<View>(R.id.refresh).performClick()
        // Refresh reloads the page once.
        assertEquals(1, page.reloadInvocations)
        popup.findViewById<View>(R.id.clear).performClick()
        // Clear empties the cache including disk files and then reloads, which brings the count to
        // 2.
        assertTrue(page.wasClearCacheCalled() && page.didClearCacheIncludeDiskFiles())
        assertEquals(2, page.reloadInvocations)
        // Two history entries give Back a page to return to.
        page.pushEntryToHistory("https://site.example/home")
        page.pushEntryToHistory("https://site.example/other")
        popup.findViewById<View>(R.id.back).performClick()
        assertEquals(1, page.goBackInvocations)
        web(activity).loadUrl("https://site.example/other")
        popup.findViewById<View>(R.id.home).performClick()
        assertEquals("https://site.example/home", page.lastLoadedUrl)
    }

    /** Keeps the intent given to startActivityIfNeeded, which Robolectric's activity manager drops. */
    @Implements(Activity::class)
    class StartIfNeededShadow : ShadowActivity() {
        @Implementation
        protected fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
            started = intent
            return true
        }

        companion object {
            /**
             * Static, so it outlives a single test; the link test clears it itself before checking
             * a second link.
             */
            var started: Intent? = null
        }
    }

    @Test
    @Config(shadows = [StartIfNeededShadow::class])
    fun linksAreLoadedOrHandedOn() {
        val activity = start("site.example")
        val page = web(activity)
        val client = shadowOf(page).webViewClient
        // An https link is taken over and loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://site.example/next"))
        assertEquals("https://site.example/next", shadowOf(page).lastLoadedUrl)

        // An intent link naming an explicit component in another app and carrying its own launch
        // flags.
        val link = "intent://scan/#Intent;scheme=t6test;component=other.app/.Hidden;launchFlags=0x100000C3;end"
        assertTrue(client.shouldOverrideUrlLoading(page, link))
        // Before any activity handles the scheme, nothing is started, yet the link is still
        // reported handled.
        assertNull(StartIfNeededShadow.started)
        val viewer = ComponentName("other.app", "other.app.Viewer")
        // Registers a browsable viewer for the t6test scheme, so the link can now resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("t6test")
        })
        client.shouldOverrideUrlLoading(page, link)
        val started = StartIfNeededShadow.started!!
        // The intent is started with its component and selector cleared and the browsable category
        // added, so only browsable activities for the scheme can take it.
        assertTrue(started.component == null && started.selector == null && started.hasCategory(Intent.CATEGORY_BROWSABLE))
        // The link's own launch flags are replaced by NEW_TASK alone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)

        StartIfNeededShadow.started = null
        // This link lacks the closing end, so Intent.parseUri cannot read it; the client still
        // reports it handled and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=t6test"))
        assertNull(StartIfNeededShadow.started)
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:123"))
        // Other schemes, such as tel:, go to a plain startActivity with the link as data.
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun pickedImageAnswersThePageOnce() {
        val activity = start("site.example")
        val page = web(activity)
        val chrome = shadowOf(page).webChromeClient
        var picked: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Returning true tells the WebView the app will answer the chooser.
        assertTrue(chrome.onShowFileChooser(page, { picked = it }, params))
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // The chooser is answered with ACTION_PICK over the external image store, not with the
        // empty intent that createIntent gives.
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        val image = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
        // A picked image reaches the page's callback as an array of one Uri.
        assertArrayEquals(arrayOf(image), picked)

        val answers = mutableListOf<Uri?>()
        // The older openFileChooser path takes a callback for a single Uri.
        chrome.openFileChooser(ValueCallback<Uri> { answers.add(it) }, "image/*", "")
        val cancelled = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        // The second cancelled result finds no callback waiting, so the page is answered exactly
        // once, with null.
        assertEquals(listOf(null), answers)
    }

    @Test
    fun rotationKeepsTheScreenAndPage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val page = web(controller.get())
        RuntimeEnvironment.setQualifiers("+land")
        // configurationChange recreates the activity unless its manifest declares it handles the
        // change itself, so getting the same WebView back shows the activity was not recreated.
        controller.configurationChange()
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, controller.get().resources.configuration.orientation)
        assertSame(page, web(controller.get()))
    }
}
