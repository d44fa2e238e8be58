/*
 * Stand-in for the mediation SDK host that loads the native ad worker plug-ins: the worker base
 * class, with the mediator and view holder the host sets on it, the ad info the mediator holds,
 * and the listener the host gives to hear the worker's notifications. Called members only.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

abstract class NativeAdWorker {
    abstract val adnetworkKey: String
    var mediator: Mediator? = null
    lateinit var viewHolder: ViewHolder
    var listener: Listener? = null

    abstract fun isEnable(): Boolean
    abstract fun initWorker()
    abstract fun preload()
    abstract fun isPrepared(): Boolean
    abstract fun play()
    abstract fun resize(width: Int, height: Int)
    abstract fun resume()
    abstract fun pause()
    abstract fun getView(): View?

    open fun destroy() {
        mediator = null
        listener = null
    }

    fun notifyLoadSuccess(info: AdfurikunMovieNativeAdInfo) { listener?.onLoadSuccess(info) }
    fun notifyMovieStart(key: String) { listener?.onMovieStart(key) }
    fun notifyClick() { listener?.onClick() }
    fun notifyMovieFailed(key: String, error: AdfurikunMovieError) { listener?.onMovieFailed(key, error) }

    interface Listener {
        fun onLoadSuccess(info: AdfurikunMovieNativeAdInfo)
        fun onMovieStart(key: String)
        fun onClick()
        fun onMovieFailed(key: String, error: AdfurikunMovieError)
    }
}

class Mediator(val getInfo: GetInfo?)

class GetInfo(private val adInfo: AdInfo?) {
    fun getAdInfo(): AdInfo? = adInfo
}

class AdInfo(val adInfoDetailArray: List<AdInfoDetail>?)

class AdInfoDetail(val adnetworkKey: String, val html: String?)

class ViewHolder(val width: Int, val height: Int)
