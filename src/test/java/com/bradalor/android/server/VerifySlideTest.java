package com.bradalor.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import ctrip.android.view.slideviewlib.CheckLoginConfig;
import ctrip.android.view.slideviewlib.ISlideCheckAPI;
import ctrip.android.view.slideviewlib.R;
import ctrip.android.view.slideviewlib.SlideAPIFactory;
import ctrip.android.view.slideviewlib.util.SlideUtil;

import java.awt.Rectangle;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// the library needs nothing of the app's own start
@Config(application = Application.class)
public class VerifySlideTest {
    private final VerifyHandler handler = new VerifyHandler();
    private final List<String> results = new ArrayList<>();
    private HttpServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private String address;

    @Before
    public void startCheck() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify/", handler);
        server.start();
        address = System.getProperty("bradalor.verify");
        System.setProperty("bradalor.verify", "http://127.0.0.1:" + server.getAddress().getPort() + "/verify/");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        ISlideCheckAPI api = SlideAPIFactory.createSlideAPI(activity, "bradalor", "comment");
        api.setDeviceInfo((CheckLoginConfig.IDeviceInfoConfigSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CheckLoginConfig.IDeviceInfoConfigSource.class}, (proxy, method, args) -> method.getName()));
        api.sendRequest(new SlideUtil.CheckLoginListener() {
            public void onSuccess(String token, String rid) {
                results.add("success");
            }

            public void onFail(String message) {
                results.add("fail " + message);
            }

            public void onCancel() {
                results.add("cancel");
            }
        }, null, false);
    }

    @After
    public void stopServer() {
        server.stop(0);
        if (address == null) {
            System.clearProperty("bradalor.verify");
        } else {
            System.setProperty("bradalor.verify", address);
        }
    }

    @Test
    public void fullSlidePasses() throws Exception {
        slide(30, 15);
        await(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
    }

    @Test
    public void aSlideThatPassesWhileTheScreenIsPutAwayStillPasses() throws Exception {
        slide(30, 15);
        controller.pause().stop().saveInstanceState(new Bundle());
        await(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
    }

    @Test
    public void tooQuickSlideGetsTheTapCheck() throws Exception {
        slide(1, 0);
        DialogFragment tapCheck = await("SlideImageDialog");
        View image = tapCheck.getDialog().findViewById(R.id.image_verify);
        List<Rectangle> boxes = handler.drawn.get(SlideUtil.getRequestModel().token);
        tapAndSubmit(tapCheck, image, boxes.get(1), boxes.get(0), boxes.get(2));
        await(() -> "选字错误，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results.isEmpty());

        boxes = handler.drawn.get(SlideUtil.getRequestModel().token);
        tapAndSubmit(tapCheck, image, boxes.toArray(new Rectangle[0]));
        await(() -> !results.isEmpty());
        assertEquals("[success]", results.toString());
    }

    /** Drags the slider's handle off its start, then to the end in the given moves, pausing between them. */
    private void slide(int moves, long pauseMillis) throws Exception {
        slide(await("SlideDialog").getDialog().findViewById(R.id.slide_view), moves, pauseMillis);
    }

    static void slide(View slider, int moves, long pauseMillis) throws Exception {
        int y = slider.getHeight() / 2;
        touch(slider, MotionEvent.ACTION_DOWN, y, y);
        touch(slider, MotionEvent.ACTION_MOVE, y + 5, y);
        for (int move = 1; move <= moves; move++) {
            Thread.sleep(pauseMillis);
            touch(slider, MotionEvent.ACTION_MOVE, y + 5 + slider.getWidth() * move / moves, y);
        }
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth(), y);
    }

    private void tapAndSubmit(DialogFragment tapCheck, View image, Rectangle... boxes) {
        float scale = (float) image.getWidth() / VerifyHandler.IMAGE_WIDTH;
        for (Rectangle box : boxes) {
            touch(image, MotionEvent.ACTION_DOWN, (int) (box.getCenterX() * scale), (int) (box.getCenterY() * scale));
        }
        tapCheck.getDialog().findViewById(R.id.verify_and_submit).performClick();
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // the frame the touch asks for: the views take their new state when drawn
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private DialogFragment await(String tag) throws Exception {
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog.getDialog());
        return dialog;
    }

    /** Runs the main looper, with the server's answers, until the condition holds. */
    static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
