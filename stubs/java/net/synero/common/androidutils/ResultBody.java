// Stand-in for the maker's net.synero.common.androidutils library (not served by any registry): only the members this app calls.
package net.synero.common.androidutils;

public class ResultBody {
    public Object result;
}
