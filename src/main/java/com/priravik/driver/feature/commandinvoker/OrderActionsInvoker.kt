package com.priravik.driver.feature.commandinvoker

import invoker.CommandInvoker

/** The queue of the order's commands (accept, in place, extras, ...): each runs after the one before it. */
class OrderActionsInvoker : CommandInvoker()
