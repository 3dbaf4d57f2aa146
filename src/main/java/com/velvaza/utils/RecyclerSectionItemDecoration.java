package com.velvaza.utils;

/**
 * Holds the callback that tells a list's section rows and their header text. Only
 * ManagePolicyActivity.getSectionCallback builds one, and nothing calls that.
 */
public class RecyclerSectionItemDecoration {

    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
