/*
 * Stand-in for the mediation SDK host that loads the native ad worker plug-ins: its JS-tag view.
 * A WebView, hidden until show(), rendering the first detail's HTML; it reports show, a tap and a
 * main-frame load error to its listener under that detail's ad network key.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor", "ClickableViewAccessibility")
class AdfurikunJSTagView(context: Context, details: ArrayList<AdInfoDetail>, width: Int, height: Int) : WebView(context) {
    interface AdfurikunJSTagViewListener {
        fun onShow(key: String)
        fun onClicked(key: String)
        fun onError(key: String)
    }

    private val detail = details[0]
    private var listener: AdfurikunJSTagViewListener? = null

    init {
        layoutParams = ViewGroup.LayoutParams(width, height)
        visibility = INVISIBLE
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                listener?.onError(detail.adnetworkKey)
            }
        }
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) listener?.onClicked(detail.adnetworkKey)
            false
        }
        loadDataWithBaseURL(null, detail.html ?: "", "text/html", "UTF-8", null)
    }

    fun setAdfurikunJSTagViewListener(listener: AdfurikunJSTagViewListener?) {
        this.listener = listener
    }

    fun show() {
        visibility = VISIBLE
        listener?.onShow(detail.adnetworkKey)
    }

    fun changeSize(width: Int, height: Int) {
        layoutParams = layoutParams.apply { this.width = width; this.height = height }
    }

    fun resume() = onResume()

    fun pause() = onPause()

    fun remove() {
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }
}
