/*
 * Turns media responses caught by a page sniffer into `VideoInfo` entries, and measures HLS
 * playlists. `figureM3U8Duration` fetches a playlist and adds up its segment durations, following
 * the first variant of a master playlist recursively. Each `add…` method takes a
 * `HeadRequestResponse`, branches on the page URL's host, may read the body from its open
 * connection, and then disconnects it. Entries are built through `addVideoItem`. Each call returns
 * a new list, which is empty when the host or content type is not handled or when reading fails.
 */
package com.video.taptapdownloader.videodownloader.tapfree.sniffer;

import android.util.Log;

import com.google.gson.Gson;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.HttpRequestUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3U8Util {
    /**
     * Returns the sum of every `#EXTINF` duration as written in the playlist, or 0 when a duration
     * or variant line is malformed. `index` is a state flag: it stays 0 while tags are scanned and
     * becomes 1 after `#EXT-X-STREAM-INF`. The next line then decides the result, so only the
     * first variant of a master playlist is ever measured.
     */
    public static double figureM3U8Duration(String m3u8url) throws IOException {
        double duration = 0;
        String content = HttpRequestUtil.getResponseString(HttpRequestUtil.sendGetRequest(m3u8url));
        // Splitting on "\n" leaves a trailing "\r" on CRLF playlists; the `trim` below removes it
        // before any prefix test.
        String[] rows = content.split("\n");
        int length = rows.length;
        int index = 0;
        int row = 0;
        while (row < length) {
            String line = rows[row].trim();
            if (index == 0) {
                if (line.startsWith("#")) {
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        index = 1;
                    } else if (line.startsWith("#EXTINF:")) {
                        // "#EXTINF:" is 8 characters long, so the number starts at index 8. For
                        // "#EXTINF:9.009,title" the comma is at 13, giving "9.009". With no comma,
                        // `indexOf` returns -1, which is <= 8, so the rest of the line is used:
                        // "#EXTINF:10" gives "10".
                        int position = line.indexOf(",");
                        if (position <= 8) {
                            position = line.length();
                        }
                        try {
                            duration += Double.valueOf(line.substring(8, position).trim());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Log.d("M3U8Util", "格式错误3");
                            // A single unparsable duration discards the running sum instead of
                            // returning a partial total.
                            return 0;
                        }

                    }

                }
                // Segment URIs and other tags have no effect while `index` is 0; they only advance
                // the row.
                row++;
                continue;

            } else {
                //解析子文件
                if (!line.startsWith("#")) {
                    //处理相对路径的请求
                    URL url = new URL(new URL(m3u8url), line);
                    return figureM3U8Duration(url.toString());
                } else {
                    // A tag directly after the stream-info line is treated as a format error, and
                    // the whole result is 0.
                    Log.d("M3U8Util", "格式错误1");
                    return 0;
                }
            }
        }

        // Reached only when no stream-info tag was seen: the summed media playlist, or 0 for a
        // playlist without segments.
        return duration;
    }

    /**
     * Builds one `VideoInfo` and appends it to the caller's list. Each of \ / : * ? " < > | in the
     * name becomes "_", so "a/b:c" is stored as "a_b_c". `webSite` is stored both as the site and
     * as the source page title, and `isHLS` is stored as the chunked flag.
     */
    static void addVideoItem(List<VideoInfo> videoList, String fileName, String url, String type, long size, String sourcePageUrl, boolean isHLS, String chicun, String webSite) {
        String safeFileName = fileName.replaceAll("[\\\\/:\\*\\?\\\"<>\\|]", "_");
        VideoInfo video = new VideoInfo();
        video.setUrl(url);
        video.setFileName(safeFileName);
        video.setType(type);
        video.setSize(size);
        video.setWebSite(webSite);
        video.setChicun(chicun);
        video.setSourcePageUrl(sourcePageUrl);
        video.setSourcePageTitle(webSite);
        video.setChunked(isHLS);
        videoList.add(video);
    }

    /**
     * Reads a master playlist from the open connection for a fixed set of hosts and adds one entry
     * per variant stream. It needs only a content-type header to be present; its value is used
     * only in a log line. Each host branch parses its own line layout. Every path shown ends by
     * disconnecting the connection.
     */
    public static List<VideoInfo> addVideosToListFromM3U8(HttpRequestUtil.HeadRequestResponse headRequestResponse, String url, String pageTitle, String sourceUrl) {
        List<VideoInfo> videoList = new ArrayList<>();

        try {
            Object contentTypeHeader = headRequestResponse.getHeaderMap().get("content-type");
            if (contentTypeHeader != null) {
                String contentType = headRequestResponse.getHeaderMap().get("content-type").toString();
                String host = new URL(url).getHost();
                // Hosts are matched by substring, so subdomains of a listed site also take these
                // branches.
                if (host.contains("twitter.com") ||
                        host.contains("metacafe.com") ||
                        host.contains("dailymotion.com") ||
                        host.contains("myspace.com") ||
                        host.contains("twitch.tv") ||
                        host.contains("pornhub.com")
                ) {
                    try {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(headRequestResponse.getHttpURLConnection().getInputStream()));
                        String fileName;
                        if (pageTitle != null) {
                            fileName = pageTitle;
                        } else {
                            fileName = "video";
                        }
                        String line;

                        if (host.contains("twitter.com")) {

                            // Splits the media URL on "/", "|" or "?". The last piece matching
                            // (.*).m3u8, minus ".m3u8", becomes the file name:
                            // "…/pl/abc.m3u8?tag=1" gives "abc".
                            String[] urlPieces = sourceUrl.split("[/|?]");
                            for (String piece : urlPieces) {
                                if (piece.matches("(.*).m3u8")) {
                                    fileName = piece.replace(".m3u8", "");
                                }
                            }
                            String resolution = null;
                            // Each line containing ".m3u8" is taken as a path under a fixed CDN
                            // prefix. The label is the first path segment shaped like digits x
                            // digits; for example, ".../pl/1280x720/x.m3u8" gives "1280x720".
                            // Without such a segment the previous label is kept, or it is null on
                            // the first variant. Size is recorded as 0.
                            while ((line = in.readLine()) != null) {
                                if (line.contains(".m3u8")) {
                                    String variantUrl = "https://video.twimg.com" + line;
                                    String[] segments = variantUrl.split("/");
                                    for (String segment : segments) {
                                        if (segment.matches("^\\d+[x|X]\\d+$")) {
                                            resolution = segment;
                                            break;
                                        }
                                    }
                                    addVideoItem(videoList, fileName + "_" + resolution, variantUrl, "mp4", 0, url, true, resolution, "twitter.com");
                                }
                            }
                        } else if (host.contains("metacafe.com")) {
                            String resolution = null;
                            String bandwidth = "0";
                            // Keeps the media URL up to and including its last "/", so relative
                            // variant paths resolve in the playlist's directory.
                            String urlhead = sourceUrl.substring(0, sourceUrl.lastIndexOf("/") + 1);

                            while ((line = in.readLine()) != null) {
                                // On a stream-info line the RESOLUTION value becomes the label,
                                // and the following line is read as the variant path. `bandwidth`
                                // is never reassigned in this branch, so each size is 0.
                                if (line.contains("BANDWIDTH")) {
                                    String[] attributes = line.split(",");
                                    for (String attribute : attributes) {
                                        attribute = attribute.trim();
                                        if (attribute.matches("^RESOLUTION=(.*)$")) {
                                            resolution = attribute.replace("RESOLUTION=", "");
                                        }
                                    }

                                    // the line after the stream info holds the relative playlist path
                                    String variantUrl = urlhead + in.readLine();
                                    addVideoItem(videoList, fileName + "_" + resolution, variantUrl, "mp4", Long.parseLong(bandwidth), url, true, resolution, "metacafe.com");

                                }
                            }
                        } else if (host.contains("dailymotion.com")) {
                            String resolution = null;

                            String[] urlPieces = sourceUrl.split("[/|?]");
                            for (String piece : urlPieces) {
                                if (piece.matches("(.*).m3u8")) {
                                    fileName = piece.replace(".m3u8", "");
                                }
                            }
                            // The label lets a duplicate resolution skip the whole line with
                            // `continue lines`, so only the first variant seen for each resolution
                            // is added.
                            lines:
                            while ((line = in.readLine()) != null) {
                                if (line.contains(".mp4")) {
                                    String bandwidth = "0";
                                    // `bandwidth` is reset to "0" on every matching line. The
                                    // number after "BANDWIDTH=" is parsed as a long and stored as
                                    // the entry's size.
                                    String[] attributes = line.split(",");
                                    for (String attribute : attributes) {
                                        if (attribute.trim().matches("^RESOLUTION=(.*)$")) {
                                            resolution = attribute.trim().replace("RESOLUTION=", "");
                                            boolean isContains = false;
                                            for (VideoInfo video : videoList) {
                                                if (video.getChicun().equals(resolution)) {
                                                    isContains = true;
                                                    break;
                                                }
                                            }
                                            if (isContains) {
                                                continue lines;
                                            }

                                        } else if (attribute.matches("^BANDWIDTH=(.*)$")) {
                                            bandwidth = attribute.replace("BANDWIDTH=", "");
                                        }
                                    }

                                    // Here the line after the stream info is used as the variant
                                    // URL with no prefix added.
                                    String variantUrl = in.readLine();
                                    addVideoItem(videoList, fileName + "_" + resolution, variantUrl, "mp4", Long.parseLong(bandwidth), url, true, resolution, "dailymotion.com");
                                }
                            }
                        } else if (host.contains("myspace.com")) {
                            // Adds a single chunked entry that points at the media URL itself,
                            // with no resolution label.
                            addVideoItem(videoList, fileName, sourceUrl, "mp4", 0, url, true, null, "myspace.com");
                        } else if (host.contains("twitch.tv")) {

                            String[] urlPieces = sourceUrl.split("[/|?]");
                            for (String piece : urlPieces) {
                                if (piece.matches("(.*).m3u8")) {
                                    fileName = piece.replace(".m3u8", "");
                                }
                            }
                            String resolution = null;
                            while ((line = in.readLine()) != null) {
                                // In this branch the label comes from the VIDEO attribute, not
                                // RESOLUTION, and it keeps its quotes. For example, VIDEO="720p30"
                                // with name "abc" gives "abc_"720p30"", which `addVideoItem`
                                // stores as "abc__720p30_".
                                if (line.contains("RESOLUTION=")) {
                                    String bandwidth = "0";
                                    String[] attributes = line.split(",");
                                    for (String attribute : attributes) {
                                        if (attribute.trim().matches("^VIDEO=(.*)$")) {
                                            resolution = attribute.trim().replace("VIDEO=", "");
                                        } else if (attribute.matches("^BANDWIDTH=(.*)$")) {
                                            bandwidth = attribute.replace("BANDWIDTH=", "");
                                        }
                                    }
                                    String variantUrl = in.readLine();
                                    addVideoItem(videoList, fileName + "_" + resolution, variantUrl, "mp4", Long.parseLong(bandwidth), url, true, resolution, "twitch.tv");
                                }
                            }
                        } else if (host.contains("pornhub.com")) {

                            String resolution = null;
                            String bandwidth = "0";
                            // Uses the same directory-prefix rule as the branch above. `bandwidth`
                            // stays "0" here, so sizes are 0.
                            String urlhead = sourceUrl.substring(0, sourceUrl.lastIndexOf("/") + 1);
                            while ((line = in.readLine()) != null) {
                                if (line.contains("RESOLUTION=")) {
                                    String[] attributes = line.split(",");
                                    for (String attribute : attributes) {
                                        attribute = attribute.trim();
                                        if (attribute.matches("^RESOLUTION=(.*)$")) {
                                            resolution = attribute.replace("RESOLUTION=", "");
                                        }
                                    }
                                    String variantUrl = urlhead + in.readLine();
                                    addVideoItem(videoList, fileName + "_" + resolution, variantUrl, "mp4", Long.parseLong(bandwidth), url, true, resolution, "pornhub.com");
                                }
                            }
                        }
                        // Disconnects after the body has been read in full; the catch below
                        // disconnects when reading fails.
                        headRequestResponse.getHttpURLConnection().disconnect();
                    } catch (IOException e) {
                        // 异常处理
                        e.printStackTrace();
                        headRequestResponse.getHttpURLConnection().disconnect();
                    }

                } else {
                    // A handled content type on a host outside the list produces only a log line
                    // and an empty list.
                    Log.i("loremarTest", "Content type is " + contentType + " but site is not supported");
                    headRequestResponse.getHttpURLConnection().disconnect();
                }
            } else {
                headRequestResponse.getHttpURLConnection().disconnect();
            }
        } catch (IOException e) {
            // Reached when the page URL cannot be parsed, since `MalformedURLException` is an
            // `IOException`.
            e.printStackTrace();
            headRequestResponse.getHttpURLConnection().disconnect();

        }
        return videoList;
    }

    /**
     * Handles a direct media response. It uses only the headers, so it disconnects at once. It
     * adds at most one entry, which is not chunked and takes its size from content-length. It
     * returns early for the excluded hosts, for "video/mp2t", and for one host whose real URL is
     * not on its CDN.
     */
    public static List<VideoInfo> addVideoToList(HttpRequestUtil.HeadRequestResponse headRequestResponse, String url, String pageTitle) {
        headRequestResponse.getHttpURLConnection().disconnect();
        List<VideoInfo> videoList = new ArrayList<>();
        try {
            // Both content-length and content-type must be present; otherwise the list stays
            // empty.
            if (headRequestResponse.getHeaderMap().get("content-length") != null && headRequestResponse.getHeaderMap().get("content-type") != null) {
                String length = headRequestResponse.getHeaderMap().get("content-length").toString();
                String contentType = headRequestResponse.getHeaderMap().get("content-type").toString();
                // The URL after the request, not the page URL, is what gets stored and mined for a
                // file name.
                String sourceUrl = headRequestResponse.getRealUrl();

                String host = new URL(url).getHost();
                String webSite = null;
                if (host.contains("twitter.com") || host.contains("vimeo.com") || contentType.equals("video/mp2t")) {
                    return videoList;
                } else if (host.contains("pornhub.com") && !(new URL(sourceUrl).getHost().contains("phncdn.com"))) {
                    return videoList;
                } else {

                    //if no title, assign filetype as title
                    String fileName;
                    if (pageTitle == null) {
                        // Without a page title the name is "audio" or "video". With a title, audio
                        // content gets an "[AUDIO ONLY]" prefix.
                        fileName = contentType.contains("audio") ? "audio" : "video";
                    } else {
                        if (contentType.contains("audio")) {
                            fileName = "[AUDIO ONLY]" + pageTitle;
                        } else {
                            fileName = pageTitle;
                        }
                    }

                    // This branch never adds an entry. It returns at once unless the app's media
                    // type is 2, and otherwise goes on only to the size parse at the end.
                    if (host.contains("youtube.com") || (new URL(sourceUrl).getHost().contains("googlevideo.com"))) {
                        if (BaseApp.getInstance().getFirstInfo().getMedia_type() != 2) {
                            return videoList;
                        }
                    } else {
                        if (host.contains("facebook.com")) {
                            // cut the byte range off the segment url
                            int start = sourceUrl.lastIndexOf("&bytestart");
                            int end = sourceUrl.indexOf("fbcdn");
                            if (start > 0) {
                                String cdnPath = sourceUrl.substring(end, start);
                                sourceUrl = "https://video.xx." + cdnPath;
                            }


                            webSite = "facebook.com";
                        } else if (host.contains("instagram.com")) {
                            webSite = "instagram.com";
                        } else if (host.contains("pornhub.com")) {
                            webSite = "pornhub.com";
                        } else if (host.contains("imdb.com")) {
                            webSite = "imdb.com";
                        } else if (host.contains("tiktok.com")) {

                        }


                        String typeTemp;
                        // Maps the content type to the stored extension. "video/webm" and any
                        // unlisted type give "webm", and "video/mp2t" gives "ts". "video/mp4"
                        // gives null, which means no entry is added.
                        switch (contentType) {

                            case "video/webm":
                                typeTemp = "webm";
                                break;
                            case "video/mp2t":
                                typeTemp = "ts";
                                break;
                            case "video/mp4":
                                typeTemp = null;
                                break;
                            default:
                                typeTemp = "webm";
                                break;
                        }
                        if (typeTemp != null) {

                            // Removes every non-digit from content-length, so " 2048 " becomes
                            // "2048" before it is parsed as the size.
                            Matcher matcher = Pattern.compile("[^0-9]").matcher(length);
                            String sizeDigits = matcher.replaceAll("").trim();
                            Log.e("jfyloadsize", contentType + "=====s2=" + sizeDigits);
                            // The last URL piece matching (.*).mp4 becomes the name without
                            // extension: ".../abc.mp4?x=1" gives "abc".
                            String[] urlPieces = sourceUrl.split("[/|?]");
                            for (String piece : urlPieces) {
                                if (piece.matches("(.*).mp4")) {
                                    fileName = piece.replace(".mp4", "");
                                }
                            }
                            // A size of zero adds no entry and returns the empty list.
                            if (Long.parseLong(sizeDigits) <= 0) {
                                return videoList;
                            }
                            // The page URL is stored as the source page, and the entry is marked
                            // as not chunked.
                            addVideoItem(videoList, fileName, sourceUrl, typeTemp, Long.parseLong(sizeDigits), url, false, null, webSite);
                        }
                        // the size is logged and parsed once more
                        String sizeDigits = Pattern.compile("[^0-9]").matcher(length).replaceAll("").trim();
                        Log.e("jfyloadsize", contentType + "=====s2=" + sizeDigits);
                        Long.parseLong(sizeDigits);
                    }
                    // Every non-returning path reaches this parse as well, including the branch
                    // gated by media type.
                    String sizeDigits = Pattern.compile("[^0-9]").matcher(length).replaceAll("").trim();
                    Log.e("jfyloadsize", contentType + "=====s2=" + sizeDigits);
                    Long.parseLong(sizeDigits);
                }
            }
        } catch (IOException e) {
            // Only URL parsing throws `IOException` in this block; the list is returned as built
            // so far.
            Log.e("loremarTest", "Exception in adding video to list");
        }
        return videoList;
    }

    /**
     * For one host, reads the whole body and parses it as JSON into `VimeoJson` with Gson. It adds
     * one entry per progressive file, named with its quality. Any exception, such as a missing
     * content-type header or absent JSON fields, is caught and printed, and the list built so far
     * is returned. Other hosts get an empty list.
     */
    public static List<VideoInfo> addVideosToListFromJson(HttpRequestUtil.HeadRequestResponse headRequestResponse, String url, String pageTitle, String sourceUrl) {
        List<VideoInfo> videoList = new ArrayList<>();
        try {
            String contentType = headRequestResponse.getHeaderMap().get("content-type").toString();
            String host = new URL(url).getHost();
            if (host.contains("vimeo.com")) {
                InputStream inputStream = headRequestResponse.getHttpURLConnection().getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies the stream in 1024-byte chunks until `read` returns -1, so the full body
                // is held in memory before parsing.
                byte[] b = new byte[1024];
                int len;
                while ((len = inputStream.read(b)) != -1) {
                    baos.write(b, 0, len);
                }
                byte[] bytes = baos.toByteArray();
                baos.close();
                // `new String(bytes)` decodes with the platform default charset.
                String content = new String(bytes);
                String fileName;
                if (pageTitle != null) {
                    fileName = pageTitle;
                } else {
                    fileName = "video";
                }
                if (host.contains("vimeo.com")) {
                    Gson gson = new Gson();
                    VimeoJson vimeoJson = gson.fromJson(content, VimeoJson.class);
                    List<VimeoJson.RequestDTO.FilesDTO.ProgressiveDTO> progressive = vimeoJson.getRequest().getFiles().getProgressive();
                    for (VimeoJson.RequestDTO.FilesDTO.ProgressiveDTO data : progressive) {
                        String videoUrl = data.getUrl();
                        String quality = data.getQuality();
                        // Quality serves as both name suffix and resolution label, so title "T"
                        // with quality "720p" gives "T_720p". Size is 0, and the entry is not
                        // chunked.
                        addVideoItem(videoList, fileName + "_" + quality, videoUrl, "mp4", 0, url, false, quality, "vimeo.com");
                    }
                }
                return videoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return above, so the connection is always
            // released.
            headRequestResponse.getHttpURLConnection().disconnect();

        }
        return videoList;
    }

    /**
     * A console check of the patterns used above: the file-name character class, the resolution
     * and date patterns, and the URL split that finds ".mp4" pieces. The other methods do not call
     * it.
     */
    public static void main(String[] args) {
        String fileName = "a \\/:*?\"<>|";
        // Same character class as `addVideoItem`. On "a \/:*?"<>|" it yields "a " followed by nine
        // underscores.
        Pattern pattern1 = Pattern.compile("[\\\\/:\\*\\?\\\"<>\\|]");
        Matcher matcher1 = pattern1.matcher(fileName);
        String s1 = matcher1.replaceAll("_");

        String ss2 = CommonUtils.humanReadableBytes(1022, false);
        System.out.println("===fileName==" + ss2);
        String s = "sdasdada/asd|ss";
        s = s.replace("[/|?]", "_");
        System.out.println("===s==" + s);

        // "^\d+[x|X]\d+$" accepts strings like "1280x720", so this prints false for `s`.
        boolean a = s.matches("^\\d+[x|X]\\d+$");
        // "2011-22-22" has four digits, two and two, so b is true.
        boolean b = "2011-22-22".matches("\\d{4,5}\\-\\d{1,2}\\-\\d{1,2}");
        System.out.println("===a==" + a);
        System.out.println("===b==" + b);

        String fb = "https://video.fkix2-2.fna.fbcdn.net/v/t42.9040-2/10000000_000000000000000_0000000000000000000_n.mp4?_nc_cat=100&_nc_sid=985c63&efg=eyJybHIiOjQ3MSwicmxhIjoxNDUwLCJ2ZW5jb2RlX3RhZyI6InN2ZV9zZCJ9&_nc_ohc=NC_OHC_PLACEHOLDER&_nc_ht=video.fkix2-2.fna&oh=OH_PLACEHOLDER&oe=5F818AF9";
        // Splitting on "/", "|" or "?" isolates the file piece ending in "_n.mp4" from the host,
        // path and query, and the loop prints that piece.
        String[] urlPieces = fb.split("[/|?]");

        for (String piece : urlPieces) {
            if (piece.matches("(.*).mp4")) {
                System.out.println("==" + piece);

            }
        }

    }
}
