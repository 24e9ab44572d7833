package com.priravik.remote.dto;

/**
 * One entry of the status poll's "Events" array (UpdateExResponse.events, read by Gson). The code
 * reads none of its keys.
 */
public class Event {
}
