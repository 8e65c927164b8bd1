/* Stand-in for the AdGeneration SDK: see ADG. */
package com.socdm.d.adgeneration;

public class ADGConsts {
    public enum ADGErrorCode {
        NO_AD
    }
}
