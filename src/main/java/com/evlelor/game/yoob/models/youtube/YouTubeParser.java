/*
 * Fetches the information query string for an id and splits it into fields. It builds two views of
 * that data: the offered Format objects from fmt_list, and a map from itag to stream URL from the
 * stream map. A format counts only when formats contains an equal Format and the map has its itag.
 * The requested format is tried first. With fallback, the other known qualities follow in
 * fallbackOrder, then any offered format that has a stream.
 */
package com.evlelor.game.yoob.models.youtube;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a YouTube id into the stream URL of one format. The video information is a query string:
 * fmt_list holds the formats on offer ("itag/WxH,..."), url_encoded_fmt_stream_map holds one
 * query-string entry per stream ("itag=N&url=...", entries separated by commas).
 */
public class YouTubeParser {

    /**
     * The id is appended URL-encoded.
     */
    static final String YOUTUBE_VIDEO_INFORMATION_URL = "http://www.youtube.com/get_video_info?video_id=";

    /** Formats from the lowest to the highest quality, as Controller.getQualityID ranks them. */
    private static final int[] QUALITY_ORDER = {13, 17, 18, 22, 37};

    /**
     * Returns the stream URL of the asked format, or with fallback of the nearest other format on
     * offer (lower qualities first). An unknown id or no usable format gives null.
     */
    public static String calculateYouTubeUrl(String format, boolean fallback, String videoId) throws IOException {
        if (videoId == null) {
            return null;
        }
        String info = getVideoInfo(YOUTUBE_VIDEO_INFORMATION_URL + URLEncoder.encode(videoId, "UTF-8"));
        if (info == null) {
            return null;
        }
        Map<String, String> fields = parseQuery(info);
        String fmtList = fields.get("fmt_list");
        String streamMap = fields.get("url_encoded_fmt_stream_map");
        if (fmtList == null || streamMap == null) {
            return null;
        }

        List<Format> formats = new ArrayList<Format>();
        // Entries whose number cannot be read are printed and skipped, so one bad entry does not
        // drop the rest.
        for (String entry : fmtList.split(",")) {
            try {
                formats.add(new Format(entry));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Map<Integer, String> streams = new HashMap<Integer, String>();
        // Each entry is a query string of its own, decoded a second time by parseQuery because the
        // whole map arrived encoded inside one field. A later entry with the same itag replaces an
        // earlier one.
        for (String entry : streamMap.split(",")) {
            Map<String, String> stream = parseQuery(entry);
            try {
                if (stream.get("url") != null) {
                    streams.put(Integer.parseInt(stream.get("itag")), stream.get("url"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // format is parsed the same way as an fmt_list entry, so a malformed one can throw
        // NumberFormatException out of this method.
        Format wanted = new Format(format);
        if (formats.contains(wanted) && streams.containsKey(wanted.getId())) {
            return streams.get(wanted.getId());
        }
        if (!fallback) {
            return null;
        }
        // Example: asking for 22 with fallback tries 18, 17 and 13, then 37.
        for (int id : fallbackOrder(wanted.getId())) {
            if (formats.contains(new Format(id)) && streams.containsKey(id)) {
                return streams.get(id);
            }
        }
        // Last resort: the first offered format, in fmt_list order, that has a stream.
        for (Format f : formats) {
            if (streams.containsKey(f.getId())) {
                return streams.get(f.getId());
            }
        }
        return null;
    }

    /** The other formats of QUALITY_ORDER: first the lower ones, nearest first, then the higher ones. */
    private static List<Integer> fallbackOrder(int id) {
        List<Integer> order = new ArrayList<Integer>();
        int index = -1;
        for (int i = 0; i < QUALITY_ORDER.length; i++) {
            if (QUALITY_ORDER[i] == id) {
                index = i;
            }
        }
        if (index < 0) {
            for (int q : QUALITY_ORDER) {
                order.add(q);
            }
            return order;
        }
        for (int i = index - 1; i >= 0; i--) {
            order.add(QUALITY_ORDER[i]);
        }
        for (int i = index + 1; i < QUALITY_ORDER.length; i++) {
            order.add(QUALITY_ORDER[i]);
        }
        return order;
    }

    /** The body of a 200 answer, or null. */
    private static String getVideoInfo(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Connecting and each read wait at most 10 seconds. A timeout reaches the caller as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns null instead of throwing, and the caller then
            // returns a null URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until read returns -1 at the end of the body.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Splits on & and decodes both sides as UTF-8, where URLDecoder also turns + into a space.
     * Pairs with no '=' or an empty name are dropped, and a repeated name keeps its last value.
     * For example, "a=1&b=x%2Cy" gives a=1 and b=x,y.
     */
    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
