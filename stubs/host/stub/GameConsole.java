// Stand-in for the game, the README's start: runs the app under Robolectric with the stub server
// and the WeChat stand-in, reads commands from standard input and prints every JsonRpcCall, toast
// and log line.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;

import com.calronia.gameapp.game70.MainActivity;
import com.eclipsesource.json.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(GameConsole.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        WeChatApp.install(app);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        ULEventDispatcher.getInstance().addEventListener(NorroViaManager.EVENT_JSON_RPC_CALL, 0,
                event -> System.out.println("JsonRpcCall " + event.data));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        System.out.println("ready: a JSON line, event NAME JSON, wechat ok CODE|cancel|deny|unsupported|refresh, quit");
        int toasts = 0;
        for (String line; (line = in.readLine()) != null; ) {
            // Splits into at most three words, so the JSON after "event NAME" keeps its spaces; a
            // blank line leaves words[0] empty, reaches the last branch and is skipped.
            String[] words = line.trim().split(" +", 3);
            if (words[0].equals("quit")) {
                game.pause().stop().destroy();
                break;
            } else if (words[0].equals("event") && words.length > 1) {
                ULEventDispatcher.getInstance().dispatchEvent(words[1],
                        words.length > 2 ? JsonObject.readFrom(words[2]) : new JsonObject());
            } else if (words[0].equals("wechat") && words.length > 1) {
                switch (words[1]) {
                    case "ok":
                        // An ok with no code still answers with an empty auth code, not null.
                        WeChatApp.answerAuth(app, BaseResp.ErrCode.ERR_OK, words.length > 2 ? words[2] : "");
                        break;
                    case "cancel":
                        WeChatApp.answerAuth(app, BaseResp.ErrCode.ERR_USER_CANCEL, null);
                        break;
                    case "deny":
                        WeChatApp.answerAuth(app, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
                        break;
                    case "unsupported":
                        WeChatApp.answerAuth(app, BaseResp.ErrCode.ERR_UNSUPPORT, null);
                        break;
                    case "refresh":
                        WeChatApp.refresh(app);
                        break;
                    default:
                        System.out.println("unknown wechat answer: " + words[1]);
                }
            } else if (!line.trim().isEmpty()) {
                System.out.println("JsonAPI returned " + NorroViaManager.JsonAPI(line));
            }
            // Lets Handler messages, UI-thread posts and network answers arrive.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Only counts are compared, so when two toasts appear within one idle round just
                // the latest text is printed.
                if (toasts < ShadowToast.shownToastCount()) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast " + ShadowToast.getTextOfLatestToast());
                }
                Thread.sleep(50);
            }
        }
    }
}
