// Stand-in for Google Analytics' Tracker (Google Play services): it records nothing and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
