/*
 * Empty final class with no members or behaviour.
 */
package com.priravik.driver.feature.commandinvoker.command.order.actions;

public final class InPlaceCommandKt {}
