// Stand-in for Google Play services: a connection to a bound service.
package service;

import android.content.ServiceConnection;

public interface ServiceConnectionListener extends ServiceConnection {
}
