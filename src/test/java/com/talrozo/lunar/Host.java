package com.talrozo.lunar;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.utils.PreferencesUtils;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import standin.StandInServer;
import standin.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host, for the start and the job tests: it starts the stand-in server that the app's Url
 * reads, opens activities, follows each screen that the app starts, closes finished ones, and lets time pass as a user
 * waits.
 */
public class Host {

    private static StandInServer server;

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private int toastsPrinted;
    private Dialog dialogPrinted;

    /**
     * The stand-in server, started once on a free port, and the app's lunar.base.url (its backend) and
     * norriro.sdk.endpoint (the SDK's cloud) pointed at it: each Robolectric sandbox (a graphics mode) has a server of
     * its own, and the properties are the JVM's.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("lunar.base.url", server.getBaseUrl());
        System.setProperty("norriro.sdk.endpoint", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    public Host() {
        server();
    }

    /** What read gives on the server's state, read under its lock. */
    public static <T> T onServer(Function<State, T> read) {
        State state = server().getState();
        synchronized (state) {
            return read.apply(state);
        }
    }

    /** Waits as {@link #waitUntil} until the server's state, read under its lock, meets the condition. */
    public void waitServer(Predicate<State> condition) {
        waitUntil(() -> onServer(condition::test));
    }

    /** A new account on the server. */
    public static State.Account account(String phone, String password) {
        return onServer(state -> state.createAccount(phone, password));
    }

    /**
     * A user who has logged in before and been through the wizard: the account on the server, and on the phone the
     * values that LoginFragment stores.
     */
    public static State.Account signedIn(String phone, String password) {
        State.Account account = account(phone, password);
        synchronized (server().getState()) {
            account.code = server().getState().newCode(16);
            account.survey = "1";
            account.username = "月亮";
        }
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.saveBoolean(context, "isLogin", true);
        SharedPreferencesUtils.saveString(context, "uid", account.uid);
        SharedPreferencesUtils.saveString(context, "code", account.code);
        SharedPreferencesUtils.saveString(context, "phone", phone);
        SharedPreferencesUtils.saveString(context, "username", account.username);
        SharedPreferencesUtils.saveString(context, "userId", account.userId + "");
        SharedPreferencesUtils.saveString(context, "token", account.token);
        PreferencesUtils.putLong(context, "ablecloud_private_userId", account.userId);
        PreferencesUtils.putString(context, "ablecloud_private_token", account.token);
        return account;
    }

    /** The java.util.Timer threads running now. */
    public static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The media players that the app creates from now on; the one at uri plays for ms. */
    public static List<MediaPlayer> players(String uri, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(ms, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** Opens the screen that the intent names, as the system does when the app starts it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            screens.push(controller);
            System.out.println("Screen: " + type.getSimpleName());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the app as the launcher does, from its manifest's launcher intent. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /**
     * Lets ms pass, both on the clock and on the main looper: the main looper runs, answers from the server arrive and
     * the app's screens change.
     */
    public Activity waitFor(long ms) {
        long end = System.currentTimeMillis() + ms, looperEnd = SystemClock.uptimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < looperEnd);
        return current();
    }

    /** Waits as {@link #waitFor} until the condition holds; fails after thirty seconds. */
    public Activity waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still waiting on " + current());
            }
            step();
        }
        return current();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        follow();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Opens each screen that the app has started since, and drops the ones it finished. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.push(next);
        }
        // Robolectric hands back the newest first; the screens open in the order the app started them.
        for (Intent next : started) {
            if (next.getComponent() == null) {
                System.out.println("Left to the system: " + next);
                continue;
            }
            if (!screens.isEmpty() && !current().isFinishing()) {
                screens.peek().pause().stop();
            }
            open(next);
        }
        boolean topFinished = false;
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                if (controller == screens.peek()) {
                    controller.pause().stop();
                    topFinished = true;
                }
                controller.destroy();
                it.remove();
            }
        }
        if (topFinished && !screens.isEmpty()) {
            screens.peek().restart().resume();
            System.out.println("Screen: " + current().getClass().getSimpleName());
        } else if (topFinished) {
            System.out.println("Screen: none, the app has ended");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsPrinted)), "text"));
        }
        Dialog dialog = dialog();
        if (dialog != null && dialog != dialogPrinted) {
            dialogPrinted = dialog;
            StringBuilder buttons = new StringBuilder();
            for (String button : new String[]{"button1", "button2", "button3"}) {
                View view = dialog.findViewById(androidId(button));
                if (view != null && view.isShown()) {
                    buttons.append(buttons.length() == 0 ? "" : ", ").append(button).append(' ')
                            .append(((TextView) view).getText());
                }
            }
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            System.out.println("Dialog: " + (message == null ? "" : message.getText()) + " [" + buttons + "]");
        }
    }

    /** The dialog that shows, if one does. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The pop-up window that shows, if one does. */
    public static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static int androidId(String idName) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
    }

    /**
     * The view with this id: button1, button2 and button3 are the buttons of the dialog that shows (android's ids for
     * positive, negative, neutral); another is on the pop-up window that covers the screen, if one shows it, else on
     * the screen.
     */
    public View view(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        if (idName.matches("button[123]") && dialog() != null) {
            return dialog().findViewById(androidId(idName));
        }
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        PopupWindow popup = popup();
        View view = popup == null ? null : popup.getContentView().findViewById(id);
        if (view == null) {
            view = current().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + current());
        }
        return view;
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** A finger dragging from the middle of the view by dx, dy (in dp). */
    public void drag(String idName, float dx, float dy) {
        View v = view(idName);
        float dp = v.getResources().getDisplayMetrics().density, x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx * dp, y + dy * dp, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx * dp, y + dy * dp, 0));
    }

    /** A tap: a disabled view takes none. */
    public void click(String idName) {
        View view = view(idName);
        if (view.isEnabled()) {
            view.performClick();
        }
        step();
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        step();
    }

    /** A tap on the row or card at this position, as a finger gives it: on its own view. */
    public void item(String idName, int position) {
        View list = view(idName);
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> rows = (AdapterView<?>) list;
            rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position,
                    rows.getItemIdAtPosition(position));
        }
        step();
    }

    /** The back key: to the dialog or the focusable pop-up window that shows, as the phone gives it, else the screen. */
    public void back() {
        if (dialog() != null) {
            dialog().onBackPressed();
        } else if (popup() != null && popup().isFocusable()) {
            popup().dismiss();
        } else {
            current().onBackPressed();
        }
        step();
    }
}
