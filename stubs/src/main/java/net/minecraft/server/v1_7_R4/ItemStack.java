// Stand-in (stubs/): the v1_7_R4 server's item, described as the client would show it.
package net.minecraft.server.v1_7_R4;

public final class ItemStack {
    private final String description;

    public ItemStack(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
