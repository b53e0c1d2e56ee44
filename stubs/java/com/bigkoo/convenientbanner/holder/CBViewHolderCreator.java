/*
 * The banner stub calls createHolder once per page.
 */
package com.bigkoo.convenientbanner.holder;

/** Stand-in for the ConvenientBanner library (not served): makes a holder for each page. */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
