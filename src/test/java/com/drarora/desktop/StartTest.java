package com.drarora.desktop;

import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.network.ConnectionManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    /** A new user starts as a guest connected to the stand-in and lands on the landing screen. */
    @Test
    public void newUserReachesTheLandingScreenAsGuest() {
        Game.fresh();
        // State stays null until the engine sets one, so it is checked before stateType is read.
        Game.waitUntil("the landing screen", () -> Game.engine.state != null
                && Game.engine.state.stateType == EngineStateType.LOGIN_MAIN);
        assertEquals(ConnectionManager.UserType.GUEST, Game.call(() -> Game.engine.connectionManager.getUserType()));
        // The room join can finish after the landing screen appears, so this waits rather than
        // asserting.
        Game.waitUntil("the entry room", () -> Game.engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM);
    }
}
