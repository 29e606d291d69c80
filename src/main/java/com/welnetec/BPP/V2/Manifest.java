package com.welnetec.BPP.V2;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name for C2D messaging, kept as a string constant.
         */
        public static final String C2D_MESSAGE="com.welnetec.BaseBP.V2.permission.C2D_MESSAGE";
    }
}
