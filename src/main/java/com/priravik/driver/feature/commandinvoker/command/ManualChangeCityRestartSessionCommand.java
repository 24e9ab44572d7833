/*
 * Makes a restart-session command of the Manual type for a city change; the given cityId goes into
 * CityChangeParams with false as its second argument.
 */
package com.priravik.driver.feature.commandinvoker.command;

import citychange.CityChangeParams;

import kotlin.jvm.internal.Intrinsics;

import restartsession.RestartSession;
import restartsession.RestartSessionType;

public abstract class ManualChangeCityRestartSessionCommand extends RestartSessionCommand {
    public ManualChangeCityRestartSessionCommand(RestartSession restartSession, int cityId) {
        super(restartSession, new RestartSessionType.Manual(new CityChangeParams(cityId, false)));
    }
}
