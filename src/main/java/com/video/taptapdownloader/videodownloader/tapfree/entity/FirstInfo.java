package com.video.taptapdownloader.videodownloader.tapfree.entity;

/**
 * Gson model of the remote config answer ({"data": {...}}). JSON keys equal the field names.
 */
public class FirstInfo {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        /** 2 unlocks the YouTube features; 1 is the default. */
        private int media_type;
        /** 1 means ads may show; 0 means they may not. */
        private int ad_review;
        /** Seconds between interstitials; 0 or less means the default. */
        private int ad_inter_time;
        private int ad_reward;
        /** 1 asks for a mandatory update, with mandatory_content as its text. */
        private int mandatory_up;
        private String mandatory_content;

        public DataDTO() {
        }

        public DataDTO(int media_type, int ad_review) {
            this.media_type = media_type;
            this.ad_review = ad_review;
        }

        /**
         * The values used when MUMA is set: media type 2 and ads allowed, as getFirstInfo gives
         * for MUMA without a server answer.
         */
        public void setMumaData() {
            this.media_type = 2;
            this.ad_review = 1;
        }

        public int getMedia_type() {
            return media_type;
        }

        public void setMedia_type(int media_type) {
            this.media_type = media_type;
        }

        public int getAd_review() {
            return ad_review;
        }

        public void setAd_review(int ad_review) {
            this.ad_review = ad_review;
        }

        public int getAd_inter_time() {
            return ad_inter_time;
        }

        public int getAd_reward() {
            return ad_reward;
        }

        public int getMandatory_up() {
            return mandatory_up;
        }

        public String getMandatory_content() {
            return mandatory_content;
        }
    }
}
