/*
 * Key/value pair with a private order field; the copy constructor takes all three fields from its
 * source, and a null source leaves every field at its default.
 */
package unnamed;

public final class ConfigEntry {
    private int order;
    public String key;
    public String value;

    public ConfigEntry() {
    }

    public ConfigEntry(ConfigEntry other) {
        if (other != null) {
            this.order = other.order;
            this.key = other.key;
            this.value = other.value;
        }
    }

    public ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
