// Stand-in for Google Play services: the type of the service's data items.
package model;

public interface ExtendedParcelable {
}
