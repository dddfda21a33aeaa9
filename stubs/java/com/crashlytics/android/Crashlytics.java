package com.crashlytics.android;

/** Stand-in for the Crashlytics kit of the Fabric crash-report service: it reports nothing. */
public class Crashlytics {
}
