// Stand-in for Google Play services: the status of a call; no caller reads one.
package com.google.android.gms.common.api;

public final class Status {
}
