package com.brinorix.odesk;

public final class Manifest {
    public static final class permission {
        /**
         * The permission name is this package name followed by ".permission.C2D_MESSAGE", the form
         * GCM uses.
         */
        public static final String C2D_MESSAGE="com.brinorix.odesk.permission.C2D_MESSAGE";
    }
}
