// Stand-in for AdGeneration's ADGConsts, which can't be had here: the error codes a failed load reports.
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        /** Too many requests in a short time. */
        EXCEED_LIMIT,
        /** No network could be reached. */
        NEED_CONNECTION,
        /** The request got no ad. */
        NO_AD
    }
}
