/*
 * Runs ad network "8999" by gathering the mediator's ad details whose key starts with "8" and that
 * carry HTML, and showing them in one AdfurikunJSTagView. initWorker builds that view on the UI
 * thread. preload then reports success after a delay if the view exists. Playback and lifecycle
 * calls go straight to the view, and its listener relays show, click and error events to the
 * worker's notify methods.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.glossomadslib.util.HandlerUtils

internal class NativeAdWorker_8999: NativeAdWorker() {
    override val adnetworkKey: String
        get() = "8999"

    override fun isEnable(): Boolean {
        return true
    }

    /**
     * Stays null until the UI-thread runnable in initWorker builds it, and every other method
     * checks it.
     */
    private var jsTagView: AdfurikunJSTagView? = null
    private var jsTagViewListener: AdfurikunJSTagView.AdfurikunJSTagViewListener? = null

    override fun initWorker() {
        val adInfoDetailArray = ArrayList<AdInfoDetail>()
        val adInfo = mediator?.getInfo?.getAdInfo()
        val detailArray = adInfo?.adInfoDetailArray
        detailArray?.let {
            // Keep only entries whose key starts with "8" and that carry HTML
            val detailList = it.filter { detail ->
                detail.adnetworkKey.startsWith("8") &&
                        !detail.html.isNullOrBlank()
            }
            for (detail in detailList) {
                adInfoDetailArray.add(detail)
            }
        }

        // With no matching details no view is built, so isPrepared stays false and preload never
        // reports success.
        if(adInfoDetailArray.isNotEmpty()) {
            Util.runOnUiThread(Runnable {
                jsTagView = AdfurikunJSTagView(AdfurikunSdk.getInstance().appContext, adInfoDetailArray, viewHolder.width, viewHolder.height)
                jsTagView?.setAdfurikunJSTagViewListener(getJsTagViewListener())
            })
        }
    }

    override fun preload() {

        // The check runs 500 ms later, so success is reported only if the view was built by then;
        // otherwise no load callback is sent.
        HandlerUtils.createPostDelayed({
            if (jsTagView != null) {
                notifyLoadSuccess(
                    AdfurikunMovieNativeAdInfo(
                        this,
                        adnetworkKey,
                        ""
                    )
                )
            }
        }, 500L)
    }

    override fun isPrepared(): Boolean {
        return jsTagView != null
    }

    override fun play() {
        jsTagView?.show()
    }

    override fun resize(width: Int, height: Int) {
        jsTagView?.changeSize(width, height)
    }

    override fun resume() {
        jsTagView?.resume()
    }

    override fun pause() {
        jsTagView?.pause()
    }

    override fun getView(): View? {
        return jsTagView
    }

    override fun destroy() {
        if (jsTagView != null) {
            // The view is removed before the field is cleared, so later play, resize, resume and
            // pause calls do nothing.
            jsTagView?.remove()
            jsTagView = null
        }

        super.destroy()
    }

    /**
     * Built once and reused, so any view built by this worker gets the same listener.
     */
    private fun getJsTagViewListener(): AdfurikunJSTagView.AdfurikunJSTagViewListener {
        if (jsTagViewListener == null) {
            jsTagViewListener = object : AdfurikunJSTagView.AdfurikunJSTagViewListener {
                override fun onShow(key: String) {
                    notifyMovieStart(key)
                }

                override fun onClicked(key: String) {
                    notifyClick()
                }

                override fun onError(key: String) {
                    // Every view error is reported as PLAYER_ITEM_PLAY_FAILURE along with the key
                    // the view passed in.
                    notifyMovieFailed(key, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
                }
            }
        }
        return jsTagViewListener as AdfurikunJSTagView.AdfurikunJSTagViewListener
    }
}
