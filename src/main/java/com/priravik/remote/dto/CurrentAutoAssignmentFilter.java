package com.priravik.remote.dto;

/**
 * The status poll's "CurrentAutoAssignmentFilter" block (UpdateExResponse, read by Gson). The code
 * reads none of its keys.
 */
public class CurrentAutoAssignmentFilter {
}
