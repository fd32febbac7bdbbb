/*
 * Stand-in for the maker's device guid library (com.tencent.mtt.guid). LoginProxy calls it directly; the
 * guid utilities of 004/005 load this class by name, so its name and create(Context) stay public.
 */
package com.tencent.mtt.guid;

import android.content.Context;

public class GuidReaderFactory {

    public static GuidReader create(Context context) {
        return new GuidReader();
    }
}
