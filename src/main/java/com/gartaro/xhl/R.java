package com.gartaro.xhl;

public final class R {

    private R() {}

    public static final class xml {

        private xml() {}

        public static final int device_filter = 2132017152;
    }

}
