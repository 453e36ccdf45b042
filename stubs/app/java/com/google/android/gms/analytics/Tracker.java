package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Tracker, which no served package provides. The app only holds
 * one; it sends nothing.
 */
public class Tracker {
}
