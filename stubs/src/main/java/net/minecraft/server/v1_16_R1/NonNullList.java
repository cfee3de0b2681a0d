// Stand-in (stubs/): the v1_16_R1 server's list that holds no null; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_16_R1 compiles; this version does not run here.
package net.minecraft.server.v1_16_R1;

import java.util.AbstractList;

public abstract class NonNullList<E> extends AbstractList<E> {
    public static <E> NonNullList<E> a(int size, E element) {
        throw new UnsupportedOperationException();
    }
}
