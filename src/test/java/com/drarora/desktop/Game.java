package com.drarora.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import sfs2x.client.requests.ExtensionRequest;
import standin.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.fail;

/**
 * Runs the real program in a window (under Xvfb in CI), as the launcher does, against the
 * in-process game-server stand-in; tests drive it on its render thread.
 */
public final class Game {

    public static EngineController engine;
    public static DesktopActionResolver resolver;
    static boolean admin;
    static Thread thread;
    /** What ended the program's thread, when an exception did. */
    static volatile Throwable crash;

    /** The running program, started once per JVM (restarted only to switch to or from admin, or after it ended). */
    public static synchronized EngineController start(boolean asAdmin) {
        if (engine != null && admin == asAdmin && thread.isAlive()) {
            return engine;
        }
        stop();
        final Object ended = Gdx.app; // a program that ended runs no more tasks: wait for the new one
        admin = asAdmin;
        resolver = new DesktopActionResolver();
        engine = new EngineController(resolver, "DESKTOP", asAdmin, "", "eng", "usa");
        resolver.engine = engine;
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(480, 760);
        final EngineController started = engine;
        thread = new Thread(() -> new Lwjgl3Application(started, config), "game");
        thread.setDaemon(true);
        crash = null;
        thread.setUncaughtExceptionHandler((t, e) -> {
            crash = e;
            e.printStackTrace();
        });
        thread.start();
        for (long end = System.currentTimeMillis() + 30000; Gdx.app == ended && System.currentTimeMillis() < end; ) {
            sleep(50);
        }
        waitUntil("the game to start", () -> Gdx.app != null && started.game != null);
        return engine;
    }

    public static synchronized void stop() {
        if (engine != null) {
            if (thread.isAlive()) {
                run(() -> Gdx.app.exit());
            }
            try {
                thread.join(20000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            engine = null;
        }
    }

    /** The program started anew for a new user: no preferences or kept credentials. */
    public static EngineController fresh() {
        stop();
        deleteAll(new java.io.File(System.getProperty("user.home"), ".prefs"));
        return start(false);
    }

    private static void deleteAll(java.io.File file) {
        java.io.File[] children = file.listFiles();
        for (java.io.File child : children == null ? new java.io.File[0] : children) {
            deleteAll(child);
        }
        file.delete();
    }

    /** The running game with an official user logged in (as "tester") on the home screen, in a room. */
    public static EngineController loggedIn() {
        started();
        // a start with kept credentials goes straight home; a guest logs in from the landing screen
        if (!call(() -> engine.connectionManager.isOFFICIAL_USER())) {
            run(() -> engine.netManager.loginSfsExistingEmail("tester", "secret12", false));
        } else if (call(() -> engine.state.stateType != EngineStateType.HOME)) {
            run(() -> engine.transitionManager.transitionTo(EngineStateType.HOME, false));
        }
        waitUntil("the home screen in a room", () -> engine.connectionManager.isOFFICIAL_USER()
                && engine.state.stateType == EngineStateType.HOME
                && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM
                && engine.roomManager.getCurrentRoom() != engine.roomManager.getHoldingRoom());
        // the prompts the program may show on opening the chat (review, upgrade) are closed, as a user would
        run(() -> {
            for (FragmentBase fragment : engine.fragmentManager.getOpenFragments()) {
                if (fragment instanceof PopupFragmentBase) {
                    fragment.close();
                }
            }
        });
        waitUntil("the prompts closed", () -> engine.fragmentManager.getOpenFragments().stream().noneMatch(f -> f instanceof PopupFragmentBase));
        return engine;
    }

    /** The running game once its start has settled: a user logged in with kept credentials, or the landing screen. */
    static EngineController started() {
        start(false);
        waitUntil("a user or the landing screen", () -> engine.connectionManager.isOFFICIAL_USER()
                || (engine.state != null && engine.state.stateType == EngineStateType.LOGIN_MAIN
                && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM));
        return engine;
    }

    /** The running game with a guest on the landing screen. */
    public static EngineController guest() {
        started();
        if (call(() -> engine.connectionManager.isOFFICIAL_USER())) {
            run(() -> engine.connectionManager.signOut(false));
        }
        waitUntil("the landing screen as a guest", () -> engine.state != null && engine.state.stateType == EngineStateType.LOGIN_MAIN
                && engine.connectionManager.getUserType() == ConnectionManager.UserType.GUEST
                && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM);
        return engine;
    }

    /** Runs on the render thread and returns the result (at once when called there). */
    public static <T> T call(Callable<T> task) {
        if (Thread.currentThread() == thread) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            try {
                return result.get(100, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (!thread.isAlive()) {
                    throw new AssertionError("the program has ended", crash);
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("render-thread task failed", e);
                }
            } catch (Exception e) {
                throw new AssertionError("render-thread task failed", e);
            }
        }
    }

    public static void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Waits, checking on the render thread, until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                if (Gdx.app != null && Boolean.TRUE.equals(call(condition))) {
                    return;
                }
            } catch (AssertionError e) {
                if (!thread.isAlive()) {
                    throw e; // the program has ended: nothing more will change
                }
                // not there yet
            }
            sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** The extension requests with this command that the stand-in received after the first `before`. */
    public static List<ExtensionRequest> requests(int before, String cmd) {
        List<ExtensionRequest> found = new ArrayList<>();
        List<ExtensionRequest> received = GameServer.get().received;
        for (int i = before; i < received.size(); i++) {
            if (received.get(i).cmd.equals(cmd)) {
                found.add(received.get(i));
            }
        }
        return found;
    }

    /** A tap in the middle of a button, then a moment for the program to take it. */
    public static void tap(Button button) {
        Rectangle b = call(() -> new Rectangle(button.bounds));
        tapAt(b.x + b.width / 2, b.y + b.height / 2);
    }

    public static void tapAt(float x, float y) {
        run(() -> click(x, y));
        sleep(150);
    }

    /** A mouse click at a point of the screen (y up), as GLFW reports it to the program; on the render thread. */
    public static void click(float x, float y) {
        long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
        GLFWCursorPosCallback move = GLFW.glfwSetCursorPosCallback(window, null);
        GLFW.glfwSetCursorPosCallback(window, move);
        GLFWMouseButtonCallback click = GLFW.glfwSetMouseButtonCallback(window, null);
        GLFW.glfwSetMouseButtonCallback(window, click);
        move.invoke(window, x, Gdx.graphics.getHeight() - y);
        click.invoke(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        click.invoke(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }

    /**
     * A key pressed, as GLFW reports it to the program, and released on the next frame (so the
     * frame in between sees it both pressed and just pressed); on the render thread.
     */
    public static void press(int glfwKey) {
        long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
        GLFWKeyCallback key = GLFW.glfwSetKeyCallback(window, null);
        GLFW.glfwSetKeyCallback(window, key);
        key.invoke(window, glfwKey, 0, GLFW.GLFW_PRESS, 0);
        Gdx.app.postRunnable(() -> key.invoke(window, glfwKey, 0, GLFW.GLFW_RELEASE, 0));
    }

    /** A field of an object of the program, declared in its class or a superclass. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            return (T) declared(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setField(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field declared(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
