// Stand-in for Google Play services: a request that a GameHost runs on its API client.
package games.client;

import api.ApiClient;
import tasks.Task;

public interface ApiRequest {
    Task buildRequest(ApiClient apiClient);
}
