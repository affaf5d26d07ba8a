// Stand-in for LitePal's DataSupport: the base class the alarm beans extend; the code calls none of its members, so it has none.
package org.litepal.crud;

public class DataSupport {
}
