package sanjay;

/**
 * The value that a Display shows.
 */
class TLeaf {
    Object value;

    TLeaf(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }

    public void set(String s) {
        value = s;
    }
}
