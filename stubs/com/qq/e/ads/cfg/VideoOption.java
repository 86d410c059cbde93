/*
 * A stand-in for the Tencent GDT ads SDK (com.qq.e.*), which can't be had here. It holds only the
 * members the slib ad classes call.
 */
package com.qq.e.ads.cfg;

/**
 * Video ad playback options.
 */
public class VideoOption {
    private final boolean mAutoPlayMuted;
    private final boolean mDetailPageMuted;

    private VideoOption(Builder builder) {
        mAutoPlayMuted = builder.mAutoPlayMuted;
        mDetailPageMuted = builder.mDetailPageMuted;
    }

    public static class Builder {
        private boolean mAutoPlayMuted = true;
        private boolean mDetailPageMuted = false;

        public Builder setAutoPlayMuted(boolean muted) {
            mAutoPlayMuted = muted;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            mDetailPageMuted = muted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
