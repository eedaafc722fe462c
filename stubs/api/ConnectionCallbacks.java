// Stand-in for Google Play services: callbacks of a client's connection; no caller passes one.
package api;

public interface ConnectionCallbacks {
}
