// Stand-in for Google Play services: options that carry settings of their own.
package app.data;

public interface ClientOptions {
}
