/*
 * Exposes the package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.cytenix.zooplayer.gaelicfootball;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.cytenix.zooplayer.gaelicfootball.permission.C2D_MESSAGE";
    }
}
