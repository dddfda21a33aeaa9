package com.crashlytics.android.answers;

/** Stand-in for the Answers kit of the Fabric analytics service: it reports nothing. */
public class Answers {
}
