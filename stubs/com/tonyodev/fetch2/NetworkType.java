// Stand-in for com.tonyodev.fetch2 (not served here). The stand-in downloads over any network.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
