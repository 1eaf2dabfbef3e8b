/*
 * Holds one tree record in six fields, with a numeric id, full, short and latin names, a scope
 * string and an integer age. It offers only accessors and a toString that returns the full name,
 * and unlike its sibling classes it has no JSON conversion.
 */
package com.velbedex.libs.FormWizard.Database;

public class ObjectTree {
    int tree_id;
    String tree_name_full;
    String tree_name_short;
    String tree_name_latin;
    String tree_scope;
    /**
     * Stored as an int, so a default instance's -1 is an ordinary value here. Nothing in this
     * class rejects negative ages.
     */
    int tree_age;

    public ObjectTree(int tree_id, String tree_name_full, String tree_name_short,
                      String tree_name_latin, String tree_scope, int tree_age) {
        this.tree_id = tree_id;
        this.tree_name_full = tree_name_full;
        this.tree_name_short = tree_name_short;
        this.tree_name_latin = tree_name_latin;
        this.tree_scope = tree_scope;
        this.tree_age = tree_age;
    }

    /**
     * Defaults are id -1, age -1 and four empty strings, so toString on a fresh instance returns
     * "".
     */
    public ObjectTree() {
        this.tree_id = -1;
        this.tree_name_full = "";
        this.tree_name_short = "";
        this.tree_name_latin = "";
        this.tree_scope = "";
        this.tree_age = -1;
    }

    public int getTree_id() {
        return tree_id;
    }

    public void setTree_id(int tree_id) {
        this.tree_id = tree_id;
    }

    public String getTree_name_full() {
        return tree_name_full;
    }

    public void setTree_name_full(String tree_name_full) {
        this.tree_name_full = tree_name_full;
    }

    public String getTree_name_short() {
        return tree_name_short;
    }

    public void setTree_name_short(String tree_name_short) {
        this.tree_name_short = tree_name_short;
    }

    public String getTree_name_latin() {
        return tree_name_latin;
    }

    public void setTree_name_latin(String tree_name_latin) {
        this.tree_name_latin = tree_name_latin;
    }

    public String getTree_scope() {
        return tree_scope;
    }

    public void setTree_scope(String tree_scope) {
        this.tree_scope = tree_scope;
    }

    public int getTree_age() {
        return tree_age;
    }

    public void setTree_age(int tree_age) {
        this.tree_age = tree_age;
    }

    @Override
    public String toString() {
        // Returns null if the full name was set to null.
        return tree_name_full;
    }
}
