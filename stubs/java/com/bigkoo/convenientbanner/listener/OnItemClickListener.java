/*
 * The banner stub passes the clicked page's list position.
 */
package com.bigkoo.convenientbanner.listener;

/** Stand-in for the ConvenientBanner library (not served): told the position of a clicked page. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
