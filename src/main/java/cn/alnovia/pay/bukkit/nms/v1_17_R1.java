/*
 * Builds client packets through reflection against the server's internal classes and sends them to
 * a player, and converts items to and from radix-32 text of their serialized NBT. The static block
 * resolves every handle once, using the CraftBukkit version package read from the server class
 * name; any failed lookup makes class initialization fail, so the methods never run with a missing
 * handle. sendWindowsItems fills 46 slots, swaps each MAP item for one decoded by fromBase32 and
 * tags it with map id 31767, and sendPacketPlayOutMap sends its data under that same id.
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

public class v1_17_R1 implements NMS {
    private static final Class<?> nmsNBTTagCompoundClass;
    private static final Method nmsNBTTagCompoundSetInt;
    private static final Class<?> nmsNBTTagList;
    private static final Method nmsNBTTagListAddMethod;
    private static final Class<?> nmsItemStackClass;
    private static final Field nmsItemStackCodecField;
    private static final Method nmsItemStackHasTagMethod;
    private static final Method nmsItemStackGetTagMethod;
    private static final Method nmsItemStackSetTagMethod;
    private static final Method nmsItemStackLoadMethod;
    private static final Method nmsItemStackSaveMethod;
    private static final Class<?> nmsNBTCompressedStreamTools;
    private static final Method nmsNBTCompressedStreamToolsLoadMethod;
    private static final Method nmsNBTCompressedStreamToolsSaveMethod;
    private static final Field connectionField;
    private static final Method sendPacketMethod;
    private static final Method asNMSCopyMethod;
    private static final Method asBukkitCopyMethod;
    private static final Method getHandleMethod;

    static {
        try {
            String craftServerClassname = Bukkit.getServer().getClass().getName();
            if (!craftServerClassname.startsWith("org.bukkit.craftbukkit.") || !craftServerClassname.endsWith(".CraftServer"))
                throw new RuntimeException("不兼容的服务端: " + Bukkit.getVersion() + " Class:" + craftServerClassname);
            // For a server class named org.bukkit.craftbukkit.v1_17_R1.CraftServer, splitting on
            // dots yields org, bukkit, craftbukkit, v1_17_R1, CraftServer, so index 3 is the
            // version package used by the CraftBukkit lookups below.
            String nmsVersion = craftServerClassname.split("\\.")[3];
            if (! nmsVersion.startsWith("v1_")) throw new RuntimeException("不兼容的服务端: " + Bukkit.getVersion() + " Class:" + craftServerClassname);

            //获取类和方法
            nmsNBTTagCompoundClass = Class.forName("net.minecraft.nbt.NBTTagCompound");
            nmsNBTTagCompoundSetInt = nmsNBTTagCompoundClass.getMethod("setInt", String.class, int.class);
            nmsNBTTagList = Class.forName("net.minecraft.nbt.NBTTagList");
            nmsNBTTagListAddMethod = nmsNBTTagList.getMethod("add", Object.class);
            nmsItemStackClass = Class.forName("net.minecraft.world.item.ItemStack");
            nmsItemStackCodecField = nmsItemStackClass.getField("a");
            nmsItemStackLoadMethod = nmsItemStackClass.getMethod("a", nmsNBTTagCompoundClass);
            nmsItemStackSaveMethod = nmsItemStackClass.getMethod("save", nmsNBTTagCompoundClass);
            nmsItemStackHasTagMethod = nmsItemStackClass.getMethod("hasTag");
            nmsItemStackGetTagMethod = nmsItemStackClass.getMethod("getTag");
            nmsItemStackSetTagMethod = nmsItemStackClass.getMethod("setTag", nmsNBTTagCompoundClass);
            nmsNBTCompressedStreamTools = Class.forName("net.minecraft.nbt.NBTCompressedStreamTools");
            nmsNBTCompressedStreamToolsLoadMethod = nmsNBTCompressedStreamTools.getMethod("a", DataInput.class);
            nmsNBTCompressedStreamToolsSaveMethod = nmsNBTCompressedStreamTools.getMethod("a", nmsNBTTagCompoundClass, DataOutput.class);
            connectionField = Class.forName("net.minecraft.server.level.EntityPlayer").getField("b");
            sendPacketMethod = Class.forName("net.minecraft.server.network.PlayerConnection").getMethod("sendPacket", Class.forName("net.minecraft.network.protocol.Packet"));
            asNMSCopyMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion + ".inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class);
            asBukkitCopyMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion + ".inventory.CraftItemStack").getMethod("asBukkitCopy", nmsItemStackClass);
            getHandleMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion + ".entity.CraftPlayer").getMethod("getHandle");
        } catch (Exception e) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError on
            // first use of the class, and later uses get NoClassDefFoundError.
            throw new RuntimeException("初始化NMS模块失败: " + e.getMessage(), e);
        }
    }

    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            //物品
            List<Object> is = new ArrayList<>(46);
            // All 46 slots start as AIR copies so that set(i) below has an index to replace; more
            // than 46 items make set throw IndexOutOfBoundsException, which the catch does not
            // list, so it reaches the caller.
            while (is.size() < 46)
                is.add(asNMSCopyMethod.invoke(null, new ItemStack(Material.AIR)));
            // Stays null when no MAP item is given; with several MAP items, the last one is kept.
            Object map = null;
            for (int i = 0; i < itemStacks.size(); i++) {
                ItemStack itemStack = itemStacks.get(i);

                //不是地图
                Object nmsItem = asNMSCopyMethod.invoke(null, itemStack);
                // The constant is resolved by name on each pass and throws
                // IllegalArgumentException if the server has no MAP material.
                if (itemStack.getType() == Material.valueOf("MAP")) {
                    //自定义地图
                    String encodedItem = "2g0004000j9cg018rb9dpim6sj1cpq3kpj9dhm6ap2vdlgn02g00dq62po3001mqobg000003000400agrfeln78080";
                    // The caller's MAP stack is dropped and the slot gets the item decoded from
                    // this fixed text; decoding failures surface as IOException.
                    nmsItem = asNMSCopyMethod.invoke(null, fromBase32(encodedItem));

                    //设置
                    Object compound = (Boolean) nmsItemStackHasTagMethod.invoke(nmsItem) ? nmsItemStackGetTagMethod.invoke(nmsItem) : nmsNBTTagCompoundClass.getConstructor().newInstance();
                    // An existing tag is reused so its other entries stay, otherwise a fresh
                    // compound is made; the map entry becomes 31767, the id sendPacketPlayOutMap
                    // sends, and setTag stores the compound back on the item.
                    nmsNBTTagCompoundSetInt.invoke(compound, "map", 31767);
                    nmsItemStackSetTagMethod.invoke(nmsItem, compound);
                    map = nmsItem;
                }
                // Item i goes to slot i; slots past the end of the given list stay AIR.
                is.set(i, nmsItem);
            }
            Class<?> nonNullListClass = Class.forName("net.minecraft.core.NonNullList");
            Constructor<?> declaredConstructor = nonNullListClass.getDeclaredConstructor(List.class, Object.class);
            declaredConstructor.setAccessible(true);
            Object nonNullItems = declaredConstructor.newInstance(is, nmsItemStackCodecField.get(null));
            Class<?> packet = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutWindowItems");

            // Both int arguments are 0; the last is the tagged map item, or null when none was
            // given.
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, int.class, nonNullListClass, nmsItemStackClass).newInstance(0, 0, nonNullItems, map);
            //发送给客户端
            Object nmsPlayer = getHandleMethod.invoke(player);
            // A missing connection throws NullPointerException with this message; it is not among
            // the caught types, so it reaches the caller.
            Object connection = Objects.requireNonNull(connectionField.get(nmsPlayer), "Is FakePlayer?");
            sendPacketMethod.invoke(connection, packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {
        try {
            Class<?> packet = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutMap");
            Class<?> worldMapClass = Class.forName("net.minecraft.world.level.saveddata.maps.WorldMap$b");

            Object worldMapInstance = worldMapClass.getConstructor(int.class, int.class, int.class, int.class, byte[].class).newInstance(0, 0, 128, 128, mapData);
            // The id 31767 matches the map entry set on items in sendWindowsItems; the byte 4, the
            // true flag and the empty collection are fixed values.
            Object packetPlayOutMap = packet.getConstructor(int.class, byte.class, boolean.class, Collection.class, worldMapClass).newInstance(31767, (byte) 4, true, Collections.emptyList(), worldMapInstance);

            Object nmsPlayer = getHandleMethod.invoke(player);
            Object connection = Objects.requireNonNull(connectionField.get(nmsPlayer), "Is FakePlayer?");
            sendPacketMethod.invoke(connection, packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The output is the radix-32 digits of the serialized bytes, read as one
     * unsigned number.
     */
    public static String toBase32(ItemStack item) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(outputStream);
        try {
            Object nbtTagListItems = nmsNBTTagList.getConstructor().newInstance();
            Object nbtTagCompoundItem = nmsNBTTagCompoundClass.getConstructor().newInstance();

            Object nmsItem = asNMSCopyMethod.invoke(null, item);
            // The item is copied to a server-side item and saved into the fresh compound, and only
            // that compound is written to the stream.
            nmsItemStackSaveMethod.invoke(nmsItem, nbtTagCompoundItem);
            nmsNBTTagListAddMethod.invoke(nbtTagListItems, nbtTagCompoundItem);
            nmsNBTCompressedStreamToolsSaveMethod.invoke(null, nbtTagCompoundItem, dataOutput);
        } catch (Exception e) {
            // For InvocationTargetException the cause is the exception thrown inside the called
            // method; for other failures getCause may be null.
            throw new IOException(e.getCause());
        }
        // Signum 1 reads the bytes as unsigned, so a leading 0xFF does not turn negative: bytes
        // 0x01 0xFF give 511, written as fv. A leading 0x00 byte adds nothing, so 0x00 0x01 gives
        // just 1.
        return new BigInteger(1, outputStream.toByteArray()).toString(32);
    }

    public static ItemStack fromBase32(String data) throws IOException {
        // Input must be radix-32 text as produced by toBase32. Other characters throw
        // NumberFormatException before the try.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(new BigInteger(data, 32).toByteArray());
        try {
            Object nbtTagCompoundRoot = nmsNBTCompressedStreamToolsLoadMethod.invoke(null, new DataInputStream(inputStream));
            Object nmsItem = nmsItemStackLoadMethod.invoke(nbtTagCompoundRoot, nbtTagCompoundRoot);
            return (ItemStack) asBukkitCopyMethod.invoke(null, nmsItem);
        } catch (Exception e) {
            throw new IOException(e.getCause());
        }
    }
}
