package app.core;

/**
 * The titles a PagerTitleView shows for the pages of its pager.
 */
public interface PagerItems {
    CharSequence titleAt(int position);
}
