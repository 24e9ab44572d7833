/*
 * Makes a restart-session command of the Auto type for a city change; the given cityId goes into
 * CityChangeParams with false as its second argument.
 */
package com.priravik.driver.feature.commandinvoker.command;

import citychange.CityChangeParams;

import kotlin.jvm.internal.Intrinsics;

import restartsession.RestartSession;
import restartsession.RestartSessionType;

public abstract class AutoChangeCityRestartSessionCommand extends RestartSessionCommand {
    public AutoChangeCityRestartSessionCommand(RestartSession restartSession, int cityId) {
        super(restartSession, new RestartSessionType.Auto(new CityChangeParams(cityId, false)));
    }
}
