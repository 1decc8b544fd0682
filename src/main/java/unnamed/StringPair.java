/*
 * Holds one account as two public strings; copy gives a separate pair, so changing the copy's
 * fields leaves the stored pair unchanged.
 */
package unnamed;

/**
 * A user account: key is the user name, value the salted SHA-1 hash of the password (empty for no
 * password). The list of accounts is stored as JSON by Gson in the preferences, so the fields are
 * the stored form.
 */
public final class StringPair {

    public String key;

    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final StringPair copy() {
        return new StringPair(key, value);
    }
}
