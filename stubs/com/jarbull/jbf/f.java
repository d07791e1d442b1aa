/*
 * Stand-in for the maker's J2ME framework (com.jarbull.jbf), which can't be had: a request to the
 * framework, naming what is asked for and who asks.
 */
package com.jarbull.jbf;

public final class f {
    final Object source;
    final String name;

    public f(Object source, String name) {
        this.source = source;
        this.name = name;
    }
}
