// Host platform stand-in (kd.bos): the request's context; the current user is a host setting.
package kd.bos.context;

import kd.bos.host.Host;

public class RequestContext {

    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return Host.currentUserId;
    }
}
