/*
 * Plays a native video ad inside a layout, driven by a main-thread handler loop and by MediaPlayer
 * and surface callbacks. load() stores the video, adds one view per icon and starts the tick; the
 * tick calls prepare() once the view is IDLE and has a size, which starts caching. Caching answers
 * through cacheCompleted or cacheFailed, and the player's callbacks then move the state through
 * PREPARED, PLAYING or PAUSED, ENDCARD and REPLACEIMAGE. The video object is the one shared record
 * of state, player, duration and tracking lists, and load() must come before any tick, click or
 * surface callback because they all read it. release(), also run on detach, cancels posted work
 * and sets the state to INIT.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.StringUtil;

import java.util.ArrayList;

/**
 * Plays a BellevioNativeVideo on a SurfaceView: selects and caches its media, plays and pauses it
 * by the video's in-view rules, shows its icons, its end card after completion and its replace
 * image on error, and fires its tracking URLs. A check every TICK_MS measures the visible share and
 * the playback position; its first run after layout selects the media by the view's aspect.
 */
class NativeVideoView extends RelativeLayout implements BellevioNativeVideoCacheListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Five checks a second, so quartile events and icon changes can lag the real position by up to
     * 200 ms.
     */
    private static final int TICK_MS = 200;
    /**
     * tick and repeat are posted here, so their view and player calls run on the main thread, and
     * release() can cancel both at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in the same order as video.getIcons(); progress() pairs the two lists by index.
     */
    private final ArrayList<CreativeResourceView> iconViews = new ArrayList<>();
    private BellevioNativeVideoListener listener;
    private BellevioNativeVideo video;
    private SurfaceHolder surfaceHolder;

    /**
     * Reposts itself after every run, so it keeps running until release() removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Waiting for a nonzero size keeps the aspect in prepare() from dividing by zero. Once
            // prepare() leaves IDLE, this branch never runs again.
            if (video.getCurrentState() == BellevioNativeVideo.State.IDLE && getWidth() > 0 && getHeight() > 0) {
                prepare();
            }
            checkInview(false);
            if (video.getCurrentState() == BellevioNativeVideo.State.PLAYING) {
                progress(video.getMediaPlayer().getCurrentPosition());
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * After the wait, this rewinds and returns to PREPARED so checkInview(true) restarts playback
     * if the view is visible. Events fired on the first play were removed, so a replay sends none
     * of them again.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (video.getEndcard() != null) video.getEndcard().hideCard();
            video.getMediaPlayer().seekTo(0);
            video.setCurrentState(BellevioNativeVideo.State.PREPARED);
            checkInview(true);
        }
    };

    NativeVideoView(Context context) {
        super(context);
        // Added first, so the icons and cards added later draw above the video.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    void setBellevioNativeVideoListener(BellevioNativeVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Places the icons (hidden until their offset) and starts the periodic check.
     */
    void load(BellevioNativeVideo video) {
        this.video = video;
        video.setCurrentState(BellevioNativeVideo.State.IDLE);
        float density = getResources().getDisplayMetrics().density;
        for (final Icon icon : video.getIcons()) {
            CreativeResourceView iconView = new CreativeResourceView(getContext(), icon);
            // Sizes are scaled by density, so an icon 40 wide becomes 80 px at density 2.0.
            LayoutParams params = new LayoutParams((int) (icon.getWidth() * density), (int) (icon.getHeight() * density));
            // Any xPosition other than "left" aligns right, and any yPosition other than "top"
            // aligns bottom.
            params.addRule(icon.getxPosition().equals("left") ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
            params.addRule(icon.getyPosition().equals("top") ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    open(icon.getClickThrough());
                    fire(icon.getClickTracking());
                }
            });
            iconViews.add(iconView);
            addView(iconView, params);
        }
        handler.post(tick);
    }

    private void prepare() {
        // selectVideo compares aspects as the natural log of height / width.
        BellevioNativeMedia media = video.getMedias() == null ? null
                : video.selectVideo(getContext(), Math.log((double) getHeight() / getWidth()));
        if (media == null) {
            fail(ErrorCode.VIDEO_NOT_SPECIFIED);
            return;
        }
        video.setCurrentState(BellevioNativeVideo.State.PREPARING);
        // The result comes back through cacheCompleted or cacheFailed.
        BellevioNativeVideoCache.cache(getContext(), media.getUrl(), this);
    }

    @Override
    public void cacheCompleted(String path) {
        // A view released while the media downloaded has left PREPARING.
        if (video.getCurrentState() != BellevioNativeVideo.State.PREPARING) return;
        video.setMediaFile(path);
        MediaPlayer player = new MediaPlayer();
        video.setMediaPlayer(player);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // surfaceHolder is null until the surface exists; setDisplay attaches it to the player
        // later in that case.
        player.setDisplay(surfaceHolder);
        // Muted unless the sound setting is on.
        float volume = video.isSoundSetting() ? video.getVolumeRatio() : 0;
        // With sound on and volumeRatio 0.5, both channels play at 0.5.
        player.setVolume(volume, volume);
        try {
            player.setDataSource(path);
            // Returns at once; onPrepared or onError follows.
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(e);
            fail(ErrorCode.PREPARE_VIDEO_ERROR);
        }
    }

    @Override
    public void cacheFailed(ErrorCode errorCode) {
        // After release() or an earlier failure, the state is no longer PREPARING, so a late
        // failure is dropped.
        if (video.getCurrentState() == BellevioNativeVideo.State.PREPARING) fail(errorCode);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The duration is in milliseconds; progress() compares positions against it.
        video.setDuration(mediaPlayer.getDuration());
        video.setCurrentState(BellevioNativeVideo.State.PREPARED);
        if (listener != null) listener.onPrepared();
        checkInview(true);
    }

    /**
     * Records the visible share, then plays or pauses by the video's in-view rules. fromZero makes a
     * view that is already visible count as coming into view.
     */
    private void checkInview(boolean fromZero) {
        Rect rect = new Rect();
        // The visible rect area over the full area: a 1080x600 view with 300 rows on screen gives
        // 0.5. A hidden view gives 0.
        video.setCurrentInviewRatio(isShown() && getGlobalVisibleRect(rect)
                ? (float) rect.width() * rect.height() / (getWidth() * getHeight()) : 0);
        if (fromZero) video.resetPreviousInviewRatio();
        BellevioNativeVideo.State state = video.getCurrentState();
        // Starting needs both the in-view rule and a PREPARED or PAUSED state; the stop branch is
        // checked only when play isn't chosen.
        if (video.shouldInviewPlay()
                && (state == BellevioNativeVideo.State.PREPARED || state == BellevioNativeVideo.State.PAUSED)) {
            video.getMediaPlayer().start();
            video.setCurrentState(BellevioNativeVideo.State.PLAYING);
            fireEvent("start");
        } else if (video.shouldInviewStop()) {
            video.getMediaPlayer().pause();
            video.setCurrentState(BellevioNativeVideo.State.PAUSED);
        }
    }

    /**
     * Fires the quartile events reached and shows each icon from its offset for its duration, both
     * in seconds; a negative duration lasts to the end.
     */
    private void progress(int position) {
        int duration = video.getDuration();
        // Compares with multiplication instead of division. For a 20000 ms video, the events fire
        // at 5000, 10000 and 15000 ms.
        if (position * 4 >= duration) fireEvent("firstQuartile");
        if (position * 2 >= duration) fireEvent("midpoint");
        if (position * 4 >= duration * 3) fireEvent("thirdQuartile");
        for (int i = 0; i < iconViews.size(); i++) {
            Icon icon = video.getIcons().get(i);
            // Offset and duration are in seconds. Offset 3 with duration 5 shows the icon from
            // 3000 ms up to 8000 ms.
            int offset = icon.getOffset() * 1000;
            boolean shown = position >= offset
                    && (icon.getDuration() < 0 || position < offset + icon.getDuration() * 1000);
            // View tracking goes out only when an icon turns visible, not on each tick while it
            // stays shown.
            if (shown && iconViews.get(i).getVisibility() != VISIBLE) {
                fire(icon.getViewTracking());
                icon.clearViewTracking();
            }
            iconViews.get(i).setVisibility(shown ? VISIBLE : GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Calling progress() at the full duration catches up on quartiles and icon visibility that
        // fell between the last tick and the end.
        progress(video.getDuration());
        fireEvent("complete");
        video.setCurrentState(BellevioNativeVideo.State.ENDCARD);
        showCard(video.getEndcard());
        if (listener != null) listener.onCompleted();
        // repeatWait is in seconds, so 5 gives 5000 ms. The long multiply keeps large values from
        // overflowing int.
        if (video.isAutoRepeat()) handler.postDelayed(repeat, video.getRepeatWait() * 1000L);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true keeps the player from also reporting completion.
        fail(errorCode(what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? extra : what));
        return true;
    }

    private static ErrorCode errorCode(int error) {
        switch (error) {
            case MediaPlayer.MEDIA_ERROR_IO: return ErrorCode.IO_ERROR;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT: return ErrorCode.TIMED_OUT_ERROR;
            case MediaPlayer.MEDIA_ERROR_MALFORMED: return ErrorCode.MALFORMED_ERROR;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: return ErrorCode.UNSUPPORTED_ERROR;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: return ErrorCode.NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: return ErrorCode.SERVER_ERROR;
            default: return ErrorCode.UNKNOWN_PLAYER_ERROR;
        }
    }

    private void fail(ErrorCode errorCode) {
        // REPLACEIMAGE stops the tick from preparing or sampling progress, and makes later cache
        // callbacks do nothing.
        video.setMediaPlayer(null);
        video.setCurrentState(BellevioNativeVideo.State.REPLACEIMAGE);
        if (!StringUtil.isEmpty(video.getErrorUrl())) Http.get(video.getErrorUrl());
        showCard(video.getReplaceImage());
        if (listener != null) listener.onFailed(errorCode);
    }

    private void showCard(Card card) {
        if (card == null) return;
        WebView cardView = card.createCardView(getContext());
        // A card shown again, such as the end card after a repeat, already has a parent, so it is
        // added only once.
        if (cardView.getParent() == null) {
            addView(cardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        card.showCard();
    }

    /**
     * A tap on the video opens its click-through URL and fires its click tracking.
     */
    @Override
    public void onClick(View view) {
        if (!StringUtil.isEmpty(video.getClickThroughUrl())) open(video.getClickThroughUrl());
        // Click tracking fires even when there is no click-through URL.
        fire(video.getClickTrackingUrls());
    }

    private void open(String url) {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Each media event's URLs go out once: the event is removed after firing.
     */
    private void fireEvent(String name) {
        BellevioMediaEventList events = video.getMediaEvents();
        if (events == null || !events.has(name)) return;
        // One event name can carry several URLs, and each is requested.
        for (BellevioMediaEvent event : events.get(name)) Http.get(event.getUrl());
        events.removeEvent(name);
    }

    private static void fire(String[] urls) {
        if (urls == null) return;
        for (String url : urls) Http.get(url);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may appear before or after the player exists; setDisplay covers both orders.
        setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from a surface that is going away.
        setDisplay(null);
    }

    private void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (video.getMediaPlayer() != null) video.getMediaPlayer().setDisplay(holder);
    }

    /**
     * Stops the checks and the player and frees the cards and children; safe to call again.
     */
    void release() {
        // Cancels the tick and any pending repeat.
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        video.setMediaPlayer(null);
        // INIT rather than IDLE, so a cache result still in flight fails the PREPARING check and
        // does nothing.
        video.setCurrentState(BellevioNativeVideo.State.INIT);
        for (Card card : new Card[]{video.getEndcard(), video.getReplaceImage()}) {
            // Only cards whose view was created have anything to release.
            if (card != null && card.getView() != null) card.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
