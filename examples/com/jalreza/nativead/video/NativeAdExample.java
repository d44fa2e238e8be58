package com.jalreza.nativead.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adserver.AdServer;
import com.jalreza.nativead.BellevioNativeAdResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An activity holding a BellevioNativeVideoView, loaded with an image ad, then with a video ad built
 * from JSON, its media and image served by the ad-server stand-in. Robolectric's ShadowMediaPlayer
 * plays the part of the decoder: the served video.mp4 is taken as a 3 second video.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {
    private Activity activity;

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer();
        String s = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BellevioNativeVideoView view = new BellevioNativeVideoView(activity);
        activity.setContentView(view);
        view.setBellevioNativeVideoListener(new BellevioNativeVideoListener() {
            public void onPrepared() { System.out.println(at() + "listener: onPrepared"); }
            public void onCompleted() { System.out.println(at() + "listener: onCompleted"); }
            public void onFailed(ErrorCode errorCode) {
                System.out.println(at() + "listener: onFailed " + errorCode.name() + " (" + errorCode.getIntCode() + ")");
            }
        });

        System.out.println("== image ad");
        view.load(new BellevioNativeVideo("media1", 1,
                new BellevioNativeAdResponse(activity, s + "/nativead/image.png", "https://ads.bellevio.example/landing")));
        ImageView image = (ImageView) view.getChildAt(0);
        while (image.getDrawable() == null) step();
        System.out.println("view: " + image.getClass().getSimpleName() + " shows a "
                + ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() + "x"
                + ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() + " bitmap");
        image.performClick();
        System.out.println("tap opens " + opened());

        System.out.println("== video ad");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        BellevioNativeVideo video = videoAd(new JSONObject("{mediaId:media1,spotNo:2,"
                + "medias:[{url:'" + s + "/media/video.mp4',width:640,height:360}],"
                + "icons:[{program:info,width:24,height:24,xPosition:right,yPosition:top,offset:0,duration:1,"
                + "resource:{type:image,src:'" + s + "/nativead/image.png'},clickThrough:'https://ads.bellevio.example/about',"
                + "viewTracking:['" + s + "/track/icon-view'],clickTracking:['" + s + "/track/icon-click']}],"
                + "tracking:{start:'" + s + "/track/start',firstQuartile:'" + s + "/track/firstQuartile',"
                + "midpoint:'" + s + "/track/midpoint',thirdQuartile:'" + s + "/track/thirdQuartile',"
                + "complete:'" + s + "/track/complete'},"
                + "clickThrough:'https://ads.bellevio.example/product',clickTracking:['" + s + "/track/click'],"
                + "error:'" + s + "/track/error',sound:true,volumeRatio:0.5,repeatWait:2,"
                + "endcard:{type:html,html:'<h1>Thanks for watching</h1>'},"
                + "replaceImage:{type:html,html:'<img src=\"" + s + "/nativead/image.png\">'}}"));
        view.load(video);
        ViewGroup videoView = (ViewGroup) view.getChildAt(0);
        String last = "";
        BellevioNativeVideo.State lastState = null;
        int plays = 0;
        start = SystemClock.uptimeMillis();
        while (plays < 2) {
            step();
            String now = "state " + video.getCurrentState() + ", icon " + visibility(videoView.getChildAt(1))
                    + ", end card " + (video.getEndcard().getView() == null ? "none" : visibility(video.getEndcard().getView()));
            if (now.equals(last)) continue;
            System.out.println(at() + "view: " + now);
            last = now;
            boolean started = video.getCurrentState() == BellevioNativeVideo.State.PLAYING && lastState != video.getCurrentState();
            lastState = video.getCurrentState();
            if (started && ++plays == 1) {
                System.out.println("media " + video.getMedia().getUrl().replace(s, "") + ", volume "
                        + shadowOf(video.getMediaPlayer()).getLeftVolume());
                videoView.performClick();
                System.out.println("tap on the video opens " + opened());
                videoView.getChildAt(1).performClick();
                System.out.println("tap on the icon opens " + opened());
            }
        }
        view.release();
        System.out.println("released: state " + video.getCurrentState() + ", children " + view.getChildCount());

        System.out.println("== no video");
        view.load(null);

        Thread.sleep(300);
        System.out.println("== requests the ad server received");
        for (String request : server.requests) System.out.println(request.replace(s, ""));
        server.stop();
    }

    /** Builds a video ad in the package from its JSON. */
    private static BellevioNativeVideo videoAd(JSONObject ad) throws Exception {
        BellevioNativeVideo video = new BellevioNativeVideo(ad.getString("mediaId"), ad.getInt("spotNo"));
        JSONArray medias = ad.getJSONArray("medias");
        BellevioNativeMedia[] media = new BellevioNativeMedia[medias.length()];
        for (int i = 0; i < media.length; i++) {
            JSONObject m = medias.getJSONObject(i);
            media[i] = new BellevioNativeMedia(m.getString("url"), m.getInt("width"), m.getInt("height"));
        }
        video.setMedias(media);
        ArrayList<Icon> icons = new ArrayList<>();
        for (int i = 0; i < ad.getJSONArray("icons").length(); i++) {
            icons.add(new Icon(ad.getJSONArray("icons").getJSONObject(i)));
        }
        video.setIcons(icons);
        BellevioMediaEventList events = new BellevioMediaEventList();
        JSONObject tracking = ad.getJSONObject("tracking");
        for (Iterator<String> names = tracking.keys(); names.hasNext(); ) {
            String name = names.next();
            events.put(new BellevioMediaEvent(name, tracking.getString(name)));
        }
        video.setMediaEvents(events);
        video.setClickThroughUrl(ad.getString("clickThrough"));
        video.setClickTrackingUrls(new String[]{ad.getJSONArray("clickTracking").getString(0)});
        video.setErrorUrl(ad.getString("error"));
        video.setSoundSetting(ad.getBoolean("sound"));
        video.setVolumeRatio((float) ad.getDouble("volumeRatio"));
        video.setRepeatWait(ad.getInt("repeatWait"));
        video.setEndcard(new Endcard(ad.getJSONObject("endcard")));
        video.setReplaceImage(new ReplaceImage(ad.getJSONObject("replaceImage")));
        return video;
    }

    /** 10 ms of real time for the download threads, 100 ms of the main looper's clock. */
    private static void step() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private long start = SystemClock.uptimeMillis();

    private String at() {
        return String.format("[%5d ms] ", SystemClock.uptimeMillis() - start);
    }

    private static String visibility(View view) {
        return view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
    }

    private String opened() {
        return shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
    }
}
