/*
 * Holds the engine's current mode together with the screen, the user in focus and what the next
 * user pick is for. A new state starts with no pending pick (WHATEVS) and age 0, and nothing in
 * this class changes age afterward.
 */
package com.briradex.engine;

import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;

public class EngineState {

    public UserCG focusUser;
    public EngineController.EngineStateType stateType;
    /**
     * Tells user-picking screens why a user is being chosen, such as a private message, a gift or
     * a VIP invite.
     */
    public InputIntentType inputIntentType;
    public float age;
    private ScreenBase screenBase;

    public EngineState(final EngineController.EngineStateType stateType, final UserCG focusUser) {
        this.stateType = stateType;
        this.inputIntentType = InputIntentType.WHATEVS;
        this.focusUser = focusUser;
        this.age = 0;
    }

    public void setType(final EngineController.EngineStateType stateType) {
        // Mode changes are logged through SmartLog.logMethod() before the type is replaced.
        SmartLog.logMethod();
        this.stateType = stateType;
    }

    public void setFocusUser(final UserCG focusUser) {
        this.focusUser = focusUser;
    }

    public ScreenBase getScreen() {
        return this.screenBase;
    }

    public void setBaseGroup(final ScreenBase screenBase) {
        this.screenBase = screenBase;
    }

    public InputIntentType getInputIntentType() {
        return inputIntentType;
    }

    public void setInputIntentType(InputIntentType inputIntentType) {
        this.inputIntentType = inputIntentType;
    }

    public enum InputIntentType {
        PICKING_USER_FOR_PRIVATE_MESSAGE,
        WHATEVS,
        PICKING_USER_FOR_SHOP_CAPSULE_GIFT,
        PICKING_USER_FOR_ITEM_GIFT,
        PICKING_USER_FOR_VIP_INVITE,
    }

}
