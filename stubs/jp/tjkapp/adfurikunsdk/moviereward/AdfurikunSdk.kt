/*
 * Stand-in for the mediation SDK host that loads the native ad worker plug-ins: the SDK instance
 * holding the app context, its UI-thread helper, and the ad info and error it hands to listeners.
 * Called members only.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Handler
import android.os.Looper

class AdfurikunSdk private constructor() {
    lateinit var appContext: Context

    companion object {
        private val instance = AdfurikunSdk()

        @JvmStatic
        fun getInstance(): AdfurikunSdk = instance
    }
}

object Util {
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}

class AdfurikunMovieNativeAdInfo(val worker: NativeAdWorker, val adnetworkKey: String, val title: String)

class AdfurikunMovieError(val errorType: MovieErrorType) {
    enum class MovieErrorType { PLAYER_ITEM_PLAY_FAILURE }
}
