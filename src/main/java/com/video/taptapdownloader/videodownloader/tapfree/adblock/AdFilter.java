package com.video.taptapdownloader.videodownloader.tapfree.adblock;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.List;

/**
 * One EasyList request rule as AdBlockManager parses it. The fields are read and written directly
 * by AdFilterDao_Impl; the lists are stored as JSON text through Converters.
 */
@Entity
@TypeConverters(Converters.class)
public class AdFilter {
    @PrimaryKey(autoGenerate = true)
    public int uid;

    /** The rule as written in the list, "@@" and "$" options included. */
    @ColumnInfo(name = "filter_str")
    public String filterStr;

    /** Set (possibly empty) for a "|" start anchor: the literal the URL must start with. */
    @ColumnInfo(name = "starts_with")
    public String startsWith;

    /** Set for a "||" anchor: the host literal that must start at a host label boundary. */
    @ColumnInfo(name = "start_with_domain")
    public String startsWithDomain;

    /** The literal parts of the pattern, split at "*" and "^", in order, lower case. */
    @ColumnInfo(name = "contains")
    public List<String> contains;

    /** True for a trailing "|": the pattern must reach the end of the URL. */
    @ColumnInfo(name = "ends_with_last")
    public boolean endsWithLast;

    /** True for an "@@" rule, which lets a matching request through. */
    @ColumnInfo(name = "is_exception")
    public boolean isException;

    /** From "$domain=": the domains the rule is limited to, and those ("~a.com") it excludes. */
    @ColumnInfo(name = "domains")
    public List<String> domains;

    @ColumnInfo(name = "excluded_domains")
    public List<String> excDomains;

    public AdFilter() {
    }
}
