// Stand-in (stubs/): the v1_12_R1 server's item, described as the client would show it; a is the
// empty item.
package net.minecraft.server.v1_12_R1;

public final class ItemStack {
    public static final ItemStack a = new ItemStack("AIR");
    private final String description;

    public ItemStack(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
