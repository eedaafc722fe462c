// Stand-in for Google Play services: describes one call for ApiClient.enqueue.
package calls;

import remote.RemoteCall;

public final class TaskApiCallBuilder {
    public RemoteCall remoteCall;
    public int featureId;
    public boolean flag;

    public static TaskApiCallBuilder newBuilder() {
        return new TaskApiCallBuilder();
    }

    public TaskApiCallBuilder build() {
        return this;
    }
}
