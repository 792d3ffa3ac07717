package com.video.taptapdownloader.videodownloader.tapfree.sniffer;

import java.util.List;

/**
 * Gson model of the Vimeo player config that M3U8Util reads: request.files.progressive[], each
 * with a direct file url and its quality label.
 */
public class VimeoJson {
    private RequestDTO request;

    public RequestDTO getRequest() {
        return request;
    }

    public static class RequestDTO {
        private FilesDTO files;

        public FilesDTO getFiles() {
            return files;
        }

        public static class FilesDTO {
            private List<ProgressiveDTO> progressive;

            public List<ProgressiveDTO> getProgressive() {
                return progressive;
            }

            public static class ProgressiveDTO {
                private String url;
                private String quality;

                public String getUrl() {
                    return url;
                }

                public String getQuality() {
                    return quality;
                }
            }
        }
    }
}
