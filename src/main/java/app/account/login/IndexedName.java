/*
 * Holds no state; its only member is a constructor taking an index and a name.
 */
package app.account.login;

public class IndexedName {

    public IndexedName(int index, String name) {
    }
}
