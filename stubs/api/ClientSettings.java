// Stand-in for Google Play services: the settings of an API client; no caller reads them.
package api;

public final class ClientSettings {
}
