// Stand-in (stubs/): the v1_12_R1 server's fixed-size list that holds no null.
package net.minecraft.server.v1_12_R1;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    protected NonNullList(List<E> list) {
        this.list = list;
    }

    /**
     * A list of size elements, each the given one.
     */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> a(int size, E element) {
        Object[] elements = new Object[size];
        Arrays.fill(elements, Objects.requireNonNull(element));
        return new NonNullList<>((List<E>) Arrays.asList(elements));
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E element) {
        return list.set(index, Objects.requireNonNull(element));
    }

    @Override
    public int size() {
        return list.size();
    }
}
