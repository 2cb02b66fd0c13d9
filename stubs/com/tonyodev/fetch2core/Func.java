// Stand-in for com.tonyodev.fetch2:fetch2core (not served here): a callback with a result.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
