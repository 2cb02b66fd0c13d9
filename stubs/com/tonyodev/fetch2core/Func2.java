// Stand-in for com.tonyodev.fetch2:fetch2core (not served here): a callback with a result that may be null.
package com.tonyodev.fetch2core;

public interface Func2<R> {
    void call(R result);
}
