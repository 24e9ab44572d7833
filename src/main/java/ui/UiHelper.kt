package ui

/** Injected into the order review screen, which calls nothing on it. */
class UiHelper
