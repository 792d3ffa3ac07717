package com.video.taptapdownloader.videodownloader.tapfree.adblock;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.room.Room;

import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocks page requests with the EasyList request rules: fetched once a day, kept in the Room
 * database, matched in memory. Element-hiding rules are not used.
 */
public class AdBlockManager {
    private static final String TAG = "AdBlockManager";
    private static final String EASYLIST_URL = "https://easylist.to/easylist/easylist.txt";
    private static final String DB_NAME = "adblock.db";
    /** "##", "#@#", "#?#", "#@?#", "#$#", "#%#": element hiding and script rules. */
    private static final Pattern ELEMENT_RULE = Pattern.compile("#@?[?$%]?#");
    /** Options that make a rule something other than a plain request block; such rules are skipped. */
    private static final Pattern SKIPPED_OPTION = Pattern.compile("popup|document|elemhide|generichide|genericblock|csp(=.*)?");

    /** Replaced as a whole, so readers on WebView threads always see one consistent set. */
    private volatile Filters filters = new Filters(Collections.<AdFilter>emptyList());
    private AdBlockDatabase database;

    public interface UpdateListener {
        void onAdBlockUpdateBegins();

        void onAdBlockUpdateEnds();

        void onUpdateFiltersLastUpdated(String dateNow);

        void onSaveFilters();

        void onLoadFilters();
    }

    /**
     * With a stamp other than today's (empty included) the list is fetched and parsed, the new
     * stamp reported and the filters saved; otherwise the saved filters are loaded. A failed fetch
     * loads the saved ones instead. All callbacks run on one background thread, in order.
     */
    public void update(final String lastUpdated, final UpdateListener listener) {
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Thread thread = new Thread(() -> {
            if (today.equals(lastUpdated)) {
                listener.onLoadFilters();
                return;
            }
            listener.onAdBlockUpdateBegins();
            try {
                filters = new Filters(fetch());
                listener.onUpdateFiltersLastUpdated(today);
                listener.onSaveFilters();
            } catch (Exception e) {
                Log.w(TAG, "Filter list not fetched; loading saved filters", e);
                listener.onLoadFilters();
            }
            listener.onAdBlockUpdateEnds();
        }, "AdBlockUpdate");
        thread.setDaemon(true);
        thread.start();
    }

    public int filtersCount() {
        return filters.all.size();
    }

    public void saveFilters(Context context) {
        final List<AdFilter> all = filters.all;
        offMainThread(() -> {
            AdBlockDatabase db = database(context);
            db.runInTransaction(() -> {
                db.adFilterDao().deleteAll();
                db.adFilterDao().insertAll(all);
            });
        });
    }

    public void loadFilters(Context context) {
        offMainThread(() -> filters = new Filters(database(context).adFilterDao().getAll()));
    }

    /**
     * True when the URL is an ad: a blocking rule matches and no exception rule does. Safe to call
     * from any thread; false while no filters are loaded.
     */
    public boolean checkThroughFilters(String url) {
        Filters current = filters;
        if (url == null || current.block.length == 0) {
            return false;
        }
        String u = url.toLowerCase(Locale.ROOT);
        String host = hostOf(u);
        for (AdFilter block : current.block) {
            if (matches(block, u, host)) {
                for (AdFilter exception : current.exceptions) {
                    if (matches(exception, u, host)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private synchronized AdBlockDatabase database(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), AdBlockDatabase.class, DB_NAME).build();
        }
        return database;
    }

    /**
     * Room refuses the main thread, so work asked for there moves to a background thread. A
     * database failure is logged: the blocker then keeps the filters it has.
     */
    private static void offMainThread(Runnable work) {
        Runnable guarded = () -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                Log.w(TAG, "Filter database failed", e);
            }
        };
        if (Looper.myLooper() != Looper.getMainLooper()) {
            guarded.run();
            return;
        }
        Thread thread = new Thread(guarded, "AdBlockDb");
        thread.setDaemon(true);
        thread.start();
    }

    private static List<AdFilter> fetch() throws IOException {
        Request request = new Request.Builder().url(Constants.server(EASYLIST_URL)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            List<AdFilter> list = new ArrayList<>();
            BufferedReader reader = new BufferedReader(body.charStream());
            String line;
            while ((line = reader.readLine()) != null) {
                AdFilter filter = parse(line);
                if (filter != null) {
                    list.add(filter);
                }
            }
            // An empty list would wipe the saved filters, so it counts as a failed fetch.
            if (list.isEmpty()) {
                throw new IOException("no request rules in the filter list");
            }
            return list;
        }
    }

    /**
     * One request rule, or null for comments, the header, element-hiding rules, regex rules and
     * rules with options this blocker does not apply (popup, document, ...).
     */
    static AdFilter parse(String line) {
        String rule = line.trim();
        if (rule.isEmpty() || rule.startsWith("!") || rule.startsWith("[") || ELEMENT_RULE.matcher(rule).find()) {
            return null;
        }
        AdFilter filter = new AdFilter();
        filter.filterStr = rule;
        filter.isException = rule.startsWith("@@");
        String text = filter.isException ? rule.substring(2) : rule;
        int dollar = text.lastIndexOf('$');
        if (dollar >= 0) {
            List<String> domains = new ArrayList<>();
            List<String> excluded = new ArrayList<>();
            for (String option : text.substring(dollar + 1).toLowerCase(Locale.ROOT).split(",")) {
                option = option.trim();
                if (SKIPPED_OPTION.matcher(option).matches()) {
                    return null;
                }
                if (option.startsWith("domain=")) {
                    for (String domain : option.substring(7).split("\\|")) {
                        if (domain.startsWith("~")) {
                            excluded.add(domain.substring(1));
                        } else if (!domain.isEmpty()) {
                            domains.add(domain);
                        }
                    }
                }
            }
            filter.domains = domains.isEmpty() ? null : domains;
            filter.excDomains = excluded.isEmpty() ? null : excluded;
        }
        filter.endsWithLast = unanchored(rule).endsWith("|");
        String pattern = pattern(rule);
        if (pattern.length() > 1 && pattern.startsWith("/") && pattern.endsWith("/")) {
            return null;
        }
        if (text.startsWith("||")) {
            filter.startsWithDomain = pattern.split("[/*^]", -1)[0];
            if (filter.startsWithDomain.isEmpty()) {
                return null;
            }
        } else if (text.startsWith("|")) {
            filter.startsWith = pattern.split("[*^]", -1)[0];
        }
        filter.contains = new ArrayList<>();
        for (String part : pattern.split("[*^]")) {
            if (!part.isEmpty()) {
                filter.contains.add(part);
            }
        }
        // A rule with no literal part (such as "*") would match nearly every URL.
        return filter.contains.isEmpty() ? null : filter;
    }

    /** A rule without "@@", "$" options and the "|"/"||" start anchor, in lower case. */
    private static String unanchored(String rule) {
        String text = rule.startsWith("@@") ? rule.substring(2) : rule;
        int dollar = text.lastIndexOf('$');
        if (dollar >= 0) {
            text = text.substring(0, dollar);
        }
        text = text.toLowerCase(Locale.ROOT);
        return text.startsWith("||") ? text.substring(2) : text.startsWith("|") ? text.substring(1) : text;
    }

    /** The URL pattern of a rule: unanchored, without a trailing "|" end anchor. */
    private static String pattern(String rule) {
        String text = unanchored(rule);
        return text.endsWith("|") ? text.substring(0, text.length() - 1) : text;
    }

    private static boolean matches(AdFilter filter, String url, String host) {
        // checkThroughFilters gets only the resource URL, not the page, so "$domain=" lists are
        // checked against the resource's own host.
        if (filter.domains != null && !filter.domains.isEmpty() && !onDomain(host, filter.domains)) {
            return false;
        }
        if (filter.excDomains != null && onDomain(host, filter.excDomains)) {
            return false;
        }
        // Cheap test first: every literal part must occur, in order.
        int from = 0;
        for (String part : filter.contains) {
            int i = url.indexOf(part, from);
            if (i < 0) {
                return false;
            }
            from = i + part.length();
        }
        String pattern = pattern(filter.filterStr);
        if (filter.startsWithDomain != null) {
            // "||": the pattern starts at the host's start or just after one of its dots.
            int start = host.isEmpty() ? -1 : url.indexOf(host, url.indexOf("://") + 3);
            if (start < 0) {
                return false;
            }
            int end = start + host.length();
            for (int i = start; i < end; i++) {
                if ((i == start || url.charAt(i - 1) == '.') && glob(pattern, 0, url, i, filter.endsWithLast)) {
                    return true;
                }
            }
            return false;
        }
        if (filter.startsWith != null) {
            return glob(pattern, 0, url, 0, filter.endsWithLast);
        }
        for (int i = 0; i < url.length(); i++) {
            if (glob(pattern, 0, url, i, filter.endsWithLast)) {
                return true;
            }
        }
        return false;
    }

    /** Matches pattern from p against url from u: "*" any run, "^" one separator or the end. */
    private static boolean glob(String pattern, int p, String url, int u, boolean toEnd) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                while (p < pattern.length() && pattern.charAt(p) == '*') {
                    p++;
                }
                if (p == pattern.length()) {
                    return true;
                }
                for (int i = u; i <= url.length(); i++) {
                    if (glob(pattern, p, url, i, toEnd)) {
                        return true;
                    }
                }
                return false;
            }
            if (c == '^' && u == url.length()) {
                p++;
                continue;
            }
            if (u == url.length() || (c == '^' ? !isSeparator(url.charAt(u)) : url.charAt(u) != c)) {
                return false;
            }
            p++;
            u++;
        }
        return !toEnd || u == url.length();
    }

    private static boolean isSeparator(char c) {
        return !(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '%');
    }

    private static boolean onDomain(String host, List<String> domains) {
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /** The host of a lower-case URL (no user info or port), or "" when it has none. */
    private static String hostOf(String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            return "";
        }
        start += 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String authority = url.substring(start, end);
        String host = authority.substring(authority.lastIndexOf('@') + 1);
        int colon = host.lastIndexOf(':');
        return colon >= 0 && host.indexOf(']') < colon ? host.substring(0, colon) : host;
    }

    /** All filters (for saving) and the blocking and exception rules split for matching. */
    private static final class Filters {
        final List<AdFilter> all;
        final AdFilter[] block;
        final AdFilter[] exceptions;

        Filters(List<AdFilter> all) {
            List<AdFilter> block = new ArrayList<>();
            List<AdFilter> exceptions = new ArrayList<>();
            for (AdFilter filter : all) {
                (filter.isException ? exceptions : block).add(filter);
            }
            this.all = Collections.unmodifiableList(all);
            this.block = block.toArray(new AdFilter[0]);
            this.exceptions = exceptions.toArray(new AdFilter[0]);
        }
    }
}
