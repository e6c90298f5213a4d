package com.solvavan.supersound;

/**
 * The main screen's tab host, as its pages see it. MainActivity is the one implementation.
 */
public interface HomeActivity {
    /**
     * Shows tab {@code tab}; a {@code subTab} of 0 or more also selects that page inside it.
     */
    void switchTab(int tab, int subTab);
}
