package com.fenvedor.client;

/**
 * Carries, per thread, the design pixels of the banner item currently being rendered.
 */
public final class ClientBannerItemDesignContext {
    /**
     * Callers pair begin with end on the same thread, or a later render on that thread sees stale
     * pixels.
     */
    private static final ThreadLocal<int[]> CURRENT_PIXELS = new ThreadLocal<>();

    public static void begin(int[] pixels) {
        // A null design clears the slot instead of storing null.
        if (pixels == null) {
            CURRENT_PIXELS.remove();
        } else {
            CURRENT_PIXELS.set(pixels);
        }
    }

    public static int[] current() {
        return CURRENT_PIXELS.get();
    }

    public static void end() {
        CURRENT_PIXELS.remove();
    }

    private ClientBannerItemDesignContext() {
    }
}
