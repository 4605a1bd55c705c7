/*
 * Each test calls start, which launches MainActivity through Robolectric so that
 * NorroViaManager.init runs, then records every EVENT_JSON_RPC_CALL payload in calls. await polls
 * that list by cmd, and stop destroys the activity so that dispose clears modules and listeners
 * between tests.
 */
package com.calronia.gameapp.game70;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher does and records what reaches the game. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected final List<JsonObject> calls = new ArrayList<>();
    protected Application app;
    protected ActivityController<MainActivity> game;

    protected void start() {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        // Registered after setup, so it comes after init; because dispose removes all listeners,
        // every start has to add it again.
        ULEventDispatcher.getInstance().addEventListener(NorroViaManager.EVENT_JSON_RPC_CALL, 0,
                event -> calls.add((JsonObject) event.data));
    }

    @After
    public void stop() {
        if (game != null) {
            game.destroy();
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game to receive cmd and returns its data. */
    protected JsonObject await(String cmd) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds, each running the queued main-looper tasks
        // so that JsonRpcCall deliveries posted to the UI thread land in calls.
        for (int i = 0; i < 400; i++) {
            idle();
            for (JsonObject call : calls) {
                if (cmd.equals(call.getString("cmd", ""))) {
                    // Removing the match lets a later await for the same cmd find the next one,
                    // and returning at once keeps the for-each from continuing over the modified
                    // list.
                    calls.remove(call);
                    return call.get("data").asObject();
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + cmd + " among " + calls);
    }
}
