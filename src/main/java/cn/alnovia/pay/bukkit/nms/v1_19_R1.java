/*
 * Sends fake container contents and map pixel data to a single player by building server packets
 * through reflection, and converts item stacks to and from radix-32 text of their NBT bytes. Every
 * class, method and field handle is resolved once in the static initializer, and a failure there
 * prevents the class from loading, so the remaining members can treat the handles as set.
 * sendWindowsItems swaps each MAP item for a template decoded by fromBase32 tagged with map ID
 * 31767, and sendPacketPlayOutMap sends pixel data under that same ID. Both send methods reach the
 * player's connection through getHandle and then the connection field.
 */
package cn.alnovia.pay.bukkit.nms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_19_R1 implements NMS {

    /**
     * Reflective handles shared by every caller. Being final, each is assigned once in the static
     * block below and never changes after the class loads.
     */
    private static final Method getHandleMethod;
    private static final Class<?> nmsNBTTagCompoundClass;
    private static final Method nmsNBTTagCompoundSetInt;
    private static final Class<?> nmsNBTTagList;
    private static final Method nmsNBTTagListAddMethod;
    private static final Method asNMSCopyMethod;
    private static final Method asBukkitCopyMethod;
    private static final Class<?> nmsItemStackClass;
    /**
     * Public static field a of the server ItemStack class. It is read with a null receiver in
     * sendWindowsItems and passed as the second argument when building the NonNullList.
     */
    private static final Field nmsItemStackCodecField;
    private static final Method nmsItemStackHasTagMethod;
    private static final Method nmsItemStackGetTagMethod;
    private static final Method nmsItemStackSetTagMethod;

    private static final Method nmsItemStackLoadMethod;
    private static final Method nmsItemStackSaveMethod;
    private static final Class<?> nmsNBTCompressedStreamTools;
    private static final Method nmsNBTCompressedStreamToolsLoadMethod;
    private static final Method nmsNBTCompressedStreamToolsSaveMethod;
    /**
     * Field b of the server player object. A null value in it makes both send methods throw
     * NullPointerException with the message Is FakePlayer?.
     */
    private static final Field connectionField;
    private static final Method sendPacketMethod;

    static {
        try {
            String craftServerClassname = Bukkit.getServer().getClass().getName();
            // The shortest name that passes, org.bukkit.craftbukkit.CraftServer, still splits into
            // four segments, so index 3 below is always in range; for that name it yields
            // CraftServer and the v1_ check then rejects it.
            if (!craftServerClassname.startsWith("org.bukkit.craftbukkit.") || !craftServerClassname.endsWith(".CraftServer")) {
                throw new RuntimeException("不兼容的服务端: " + Bukkit.getVersion() + " Class:" + craftServerClassname);
            }
            // For org.bukkit.craftbukkit.v1_19_R1.CraftServer the segments are org, bukkit,
            // craftbukkit, v1_19_R1 and CraftServer. Index 3 is therefore v1_19_R1, which later
            // completes the CraftItemStack and CraftPlayer package names.
            String nmsVersion = craftServerClassname.split("\\.")[3];
            // Only the v1_ prefix is checked. The net.minecraft lookups below do not use this
            // value.
            if (!nmsVersion.startsWith("v1_")) {
                throw new RuntimeException("不兼容的服务端: " + Bukkit.getVersion() + " Class:" + craftServerClassname);
            }

            nmsNBTTagCompoundClass = Class.forName("net.minecraft.nbt.NBTTagCompound");
            nmsNBTTagCompoundSetInt = nmsNBTTagCompoundClass.getMethod("a", String.class, int.class);

            nmsNBTTagList = Class.forName("net.minecraft.nbt.NBTTagList");
            nmsNBTTagListAddMethod = nmsNBTTagList.getMethod("add", Object.class);

            nmsItemStackClass = Class.forName("net.minecraft.world.item.ItemStack");
            nmsItemStackCodecField = nmsItemStackClass.getField("a");
            nmsItemStackLoadMethod = nmsItemStackClass.getMethod("a", nmsNBTTagCompoundClass);
            nmsItemStackSaveMethod = nmsItemStackClass.getMethod("b", nmsNBTTagCompoundClass);
            nmsItemStackHasTagMethod = nmsItemStackClass.getMethod("t");
            nmsItemStackGetTagMethod = nmsItemStackClass.getMethod("v");
            nmsItemStackSetTagMethod = nmsItemStackClass.getMethod("c", nmsNBTTagCompoundClass);

            nmsNBTCompressedStreamTools = Class.forName("net.minecraft.nbt.NBTCompressedStreamTools");
            nmsNBTCompressedStreamToolsLoadMethod = nmsNBTCompressedStreamTools.getMethod("a", DataInput.class);
            nmsNBTCompressedStreamToolsSaveMethod = nmsNBTCompressedStreamTools.getMethod("a", nmsNBTTagCompoundClass, DataOutput.class);

            connectionField = Class.forName("net.minecraft.server.level.EntityPlayer").getField("b");
            sendPacketMethod = Class.forName("net.minecraft.server.network.PlayerConnection")
                    .getMethod("a", Class.forName("net.minecraft.network.protocol.Packet"));
            asNMSCopyMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion
                    + ".inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class);
            asBukkitCopyMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion
                    + ".inventory.CraftItemStack").getMethod("asBukkitCopy", nmsItemStackClass);
            getHandleMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion + ".entity.CraftPlayer").getMethod("getHandle");

        } catch (Exception e) {
            // Catches every failure, including the two RuntimeExceptions thrown above, and wraps
            // it again. From a static initializer this surfaces as ExceptionInInitializerError,
            // after which further uses of the class fail with NoClassDefFoundError.
            throw new RuntimeException("初始化NMS模块失败: " + e.getMessage(), e);
        }
    }

    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            // Pre-fills 46 slots with AIR copies so that slots past the end of itemStacks are sent
            // empty. Entries overwrite slots from index 0 onward. A 47th entry makes is.set throw
            // IndexOutOfBoundsException, which is not among the caught types.
            List<Object> is = new ArrayList<>(46);
            while (is.size() < 46) {
                is.add(asNMSCopyMethod.invoke(null, new ItemStack(Material.AIR)));
            }
            Object map = null;
            for (int i = 0; i < itemStacks.size(); ++i) {
                ItemStack itemStack = itemStacks.get(i);
                Object nmsItem = asNMSCopyMethod.invoke(null, itemStack);
                // The MAP item itself is discarded and its slot receives the decoded template
                // instead. With several MAP entries, map ends up holding the last one only.
                if (itemStack.getType() == Material.valueOf("MAP")) {
                    // 地图物品替换为固定模板, 并绑定地图 ID 31767
                    String encodedItem = "2g0004000j9cg018rb9dpim6sj1cpq3kpj9dhm6ap2vdlgn02g00dq62po3001mqobg000003000400agrfeln78080";
                    nmsItem = asNMSCopyMethod.invoke(null, fromBase32(encodedItem));
                    // Starts from the template's existing compound when present, else from an
                    // empty one, so adding the map int leaves other template tags in place.
                    Object compound = (boolean) nmsItemStackHasTagMethod.invoke(nmsItem) ?
                            nmsItemStackGetTagMethod.invoke(nmsItem) : nmsNBTTagCompoundClass.getConstructor().newInstance();
                    nmsNBTTagCompoundSetInt.invoke(compound, "map", 31767);
                    nmsItemStackSetTagMethod.invoke(nmsItem, compound);
                    map = nmsItem;
                }
                is.set(i, nmsItem);
            }
            Class<?> nonNullListClass = Class.forName("net.minecraft.core.NonNullList");
            // The constructor is fetched as declared and made accessible because it need not be
            // public. It wraps is directly, with the value of static field a as its second
            // argument.
            final Constructor<?> declaredConstructor = nonNullListClass.getDeclaredConstructor(List.class, Object.class); //net.minecraft.core.NonNullList
            declaredConstructor.setAccessible(true);
            Object nonNullItems = declaredConstructor.newInstance(is, nmsItemStackCodecField.get(null));
            Class<?> packet = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutWindowItems"); //net.minecraft.network.protocol.game.PacketPlayOutWindowItems
            // The fourth argument is null when itemStacks contained no MAP item. Both leading ints
            // are 0.
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, int.class, nonNullListClass, nmsItemStackClass)
                    .newInstance(0, 0, nonNullItems, map);
            //发送数据包
            Object nmsPlayer = getHandleMethod.invoke(player);
            // The NullPointerException thrown for a null connection is not caught, so it reaches
            // the caller, whereas reflective failures are only printed.
            Object connection = Objects.requireNonNull(connectionField.get(nmsPlayer), "Is FakePlayer?");
            sendPacketMethod.invoke(connection, packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException | IOException e) {
            // Failures are printed and swallowed; the caller cannot tell whether the packet went
            // out.
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {
        try {
            Class<?> packet = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutMap");
            Class<?> worldMapClass = Class.forName("net.minecraft.world.level.saveddata.maps.WorldMap$b");
            // Pairs mapData with the ints 0, 0, 128 and 128. The packet uses map ID 31767,
            // matching the map tag sendWindowsItems writes, so the two values must change
            // together.
            Object worldMapInstance = worldMapClass.getConstructor(int.class, int.class, int.class, int.class, byte[].class)
                    .newInstance(0, 0, 128, 128, mapData);
            Object packetPlayOutMap = packet.getConstructor(int.class, byte.class, boolean.class, Collection.class, worldMapClass)
                    .newInstance(31767, (byte) 4, true, Collections.emptyList(), worldMapInstance);
            //发送数据包
            Object nmsPlayer = getHandleMethod.invoke(player);
            // Same null check as in sendWindowsItems, with the same uncaught NullPointerException.
            Object connection = Objects.requireNonNull(connectionField.get(nmsPlayer), "Is FakePlayer?");
            sendPacketMethod.invoke(connection, packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 ItemStack 序列化为 32 进制字符串
     * @param item 需要序列化的 ItemStack
     * @return 序列化后的字符串
     * @throws IOException 序列化失败时抛出
     */
    public static String toBase32(ItemStack item) throws IOException {
        // Copies the item to a server stack, saves it into a new compound and writes that compound
        // through NBTCompressedStreamTools into the buffer. The BigInteger built with signum 1 is
        // non-negative, so toString(32) emits only 0-9 and a-v.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(outputStream);
        try {
            Object nbtTagListItems = nmsNBTTagList.getConstructor().newInstance();
            Object nbtTagCompoundItem = nmsNBTTagCompoundClass.getConstructor().newInstance();
            Object nmsItem = asNMSCopyMethod.invoke(null, item);
            nmsItemStackSaveMethod.invoke(nmsItem, nbtTagCompoundItem);
            nmsNBTTagListAddMethod.invoke(nbtTagListItems, nbtTagCompoundItem);
            nmsNBTCompressedStreamToolsSaveMethod.invoke(null, nbtTagCompoundItem, dataOutput);
        } catch (Exception e) {
            // For an InvocationTargetException, getCause() gives the exception raised inside the
            // invoked method.
            throw new IOException(e.getCause());
        }
        // 返回 32 进制字符串
        return new BigInteger(1, outputStream.toByteArray()).toString(32);
    }

    /**
     * 从 32 进制字符串还原 ItemStack
     *
     * @param data      32 进制字符串
     * @return 还原后的 ItemStack
     * @throws IOException 反序列化失败时抛出
     */
    public static ItemStack fromBase32(String data) throws IOException {
        // toByteArray returns the shortest two's-complement form. The bytes therefore match what
        // toBase32 wrote only when the first byte was 0x01-0x7F; a first byte of 0x80 or more
        // comes back with an extra leading 0x00. An empty or non-radix-32 string throws
        // NumberFormatException here, outside the try, so it is not wrapped.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(new BigInteger(data, 32).toByteArray());
        try {
            // Loads one compound from the bytes, passes it to the server ItemStack method a taking
            // a compound, and returns a Bukkit copy of the result. sendWindowsItems uses this path
            // for its map template.
            Object nbtTagCompoundRoot = nmsNBTCompressedStreamToolsLoadMethod.invoke(null, new DataInputStream(inputStream));
            Object nmsItem = nmsItemStackLoadMethod.invoke(nbtTagCompoundRoot, nbtTagCompoundRoot);
            return (ItemStack) asBukkitCopyMethod.invoke(null, nmsItem);
        } catch (Exception e) {
            throw new IOException(e.getCause());
        }
    }

}
