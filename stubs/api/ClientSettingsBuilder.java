// Stand-in for Google Play services: the options an API client is built with.
package api;

public interface ClientSettingsBuilder {
}
