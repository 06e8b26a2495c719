// Stand-in: Bukkit's world rules, of the server stand-in in stubs/.
package org.bukkit;

public final class GameRule<T> {

    public static final GameRule<Boolean> DO_IMMEDIATE_RESPAWN = new GameRule<>(false);

    private final T defaultValue;

    private GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    T getDefaultValue() {
        return defaultValue;
    }
}
