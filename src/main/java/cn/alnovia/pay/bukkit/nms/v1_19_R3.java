/*
 * Builds packets for one player through reflection and sends them to that player alone.
 * sendWindowsItems fills window id 0 with the given items. sendPacketPlayOutMap sends pixel data
 * for map id 31767, the id that sendWindowsItems tags onto its map item. The static initializer
 * resolves most classes, methods and fields once, so a failed lookup makes the whole class
 * unusable instead of failing on each call. toBase32 and fromBase32 turn a Bukkit item into a
 * radix-32 string of its saved NBT compound and back; sendWindowsItems needs fromBase32 to build
 * its map item.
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

public class v1_19_R3 implements NMS {

    private static final Class<?> nmsNBTTagCompoundClass;
    /**
     * Int setter on the compound, used to write the "map" key onto the map item.
     */
    private static final Method nmsNBTTagCompoundSetInt;

    private static final Class<?> nmsNBTTagList;
    private static final Method nmsNBTTagListAddMethod;

    private static final Class<?> nmsItemStackClass;
    /**
     * Static field a of the NMS item class; sendWindowsItems reads it and passes it to
     * NonNullList's constructor as the second argument.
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


    private static final Field connectionField;
    private static final Method sendPacketMethod;

    /**
     * Both live in the versioned CraftBukkit package, so they need the version segment parsed
     * below; the net.minecraft classes are looked up without one.
     */
    private static final Method asNMSCopyMethod;
    private static final Method asBukkitCopyMethod;

    /**
     * Turns a Bukkit player into its server-side handle, whose connection field is then read.
     */
    private static final Method getHandleMethod;

    static {
        // Every failure below, the two explicit checks included, ends as a RuntimeException;
        // thrown from a static initializer, the JVM reports it as ExceptionInInitializerError on
        // first use of the class.
        try {
            //        org.bukkit.craftbukkit.(v1_18_R1).(CraftServer)   IS 1.18
            String craftServerClassname = Bukkit.getServer().getClass().getName();
            if (!craftServerClassname.startsWith("org.bukkit.craftbukkit.") || !craftServerClassname.endsWith(".CraftServer")) {
                throw new RuntimeException("不兼容的服务端: " + Bukkit.getVersion() + " Class:" + craftServerClassname);
            }
            // Example: org.bukkit.craftbukkit.v1_19_R3.CraftServer splits into org, bukkit,
            // craftbukkit, v1_19_R3, CraftServer, so index 3 gives v1_19_R3. The prefix and suffix
            // checks guarantee that index 3 exists, and the v1_ test rejects names with no version
            // segment.
            String nmsVersion = craftServerClassname.split("\\.")[3];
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


            connectionField = Class.forName("net.minecraft.server.level.EntityPlayer").getField("b"); // CraftPlayer::getHandle::b (playerConnection)
            sendPacketMethod = Class.forName("net.minecraft.server.network.PlayerConnection")
                    .getMethod("a", Class.forName("net.minecraft.network.protocol.Packet"));
            asNMSCopyMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion + ".inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class);
            asBukkitCopyMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion + ".inventory.CraftItemStack").getMethod("asBukkitCopy", nmsItemStackClass);
            getHandleMethod = Class.forName("org.bukkit.craftbukkit." + nmsVersion + ".entity.CraftPlayer").getMethod("getHandle");
        } catch (Exception e) {
            throw new RuntimeException("初始化NMS模块失败: " + e.getMessage(), e);
        }
    }

    /**
     * Builds a 46-entry item list, possibly with one map item linked to map id 31767, wraps it in
     * a window-items packet and sends it to this player only.
     */
    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            // Starting from 46 air entries means every slot in the packet is defined; given items
            // overwrite from slot 0, and slots past the end of itemStacks stay air.
            List<Object> is = new ArrayList<>(46);
            while (is.size() < 46) {
                is.add(asNMSCopyMethod.invoke(null, new ItemStack(Material.AIR)));
            }
            Object map = null;
            // More than 46 items makes is.set throw IndexOutOfBoundsException, which the catch
            // below does not list, so it reaches the caller.
            for (int i = 0; i < itemStacks.size(); i++) {
                ItemStack itemStack = itemStacks.get(i);
                Object nmsItem = asNMSCopyMethod.invoke(null, itemStack);
                // Only the type is checked: a MAP item is replaced by the item decoded from the
                // fixed string, and with several maps the map variable ends up holding the last
                // one. Material.valueOf throws an uncaught IllegalArgumentException if the server
                // has no MAP constant.
                if (itemStack.getType() == Material.valueOf("MAP")) {
                    String encodedItem = "2g0004000j9cg018rb9dpim6sj1cpq3kpj9dhm6ap2vdlgn02g00dq62po3001mqobg000003000400agrfeln78080";
                    nmsItem = asNMSCopyMethod.invoke(null, fromBase32(encodedItem));
                    // Reuses the decoded item's own tag when it has one, so its other keys stay;
                    // otherwise it starts from an empty compound.
                    Object compound = (boolean) nmsItemStackHasTagMethod.invoke(nmsItem) ? nmsItemStackGetTagMethod.invoke(nmsItem) : nmsNBTTagCompoundClass.getConstructor().newInstance();
                    // Points the item at map id 31767, the same id sendPacketPlayOutMap sends its
                    // pixels under, so the two numbers must change together.
                    nmsNBTTagCompoundSetInt.invoke(compound, "map", 31767);
                    nmsItemStackSetTagMethod.invoke(nmsItem, compound);
                    map = nmsItem;
                }
                is.set(i, nmsItem);
            }

            // These lookups run on every call instead of being cached in the static fields.
            Class<?> nonNullListClass = Class.forName("net.minecraft.core.NonNullList");
            Constructor<?> declaredConstructor = nonNullListClass.getDeclaredConstructor(List.class, Object.class);
            declaredConstructor.setAccessible(true);
            // The constructor is not public, hence getDeclaredConstructor plus setAccessible; the
            // 46-entry list goes in with static field a as the second argument.
            Object nonNullList = declaredConstructor.newInstance(is, nmsItemStackCodecField.get(null));

            Class<?> packet = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutWindowItems");
            // Both ints are 0, the first being the window id; map is the fourth argument and is
            // null when no MAP item was supplied.
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, int.class, nonNullListClass, nmsItemStackClass).newInstance(0, 0, nonNullList, map);

            Object nmsPlayer = getHandleMethod.invoke(player);
            // A handle with no connection fails here with a NullPointerException carrying this
            // message; that exception is not caught and reaches the caller.
            Object connection = Objects.requireNonNull(connectionField.get(nmsPlayer), "Is FakePlayer?");
            sendPacketMethod.invoke(connection, packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one map-data packet for map id 31767 to this player only.
     */
    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {
        try {
            Class<?> packet = Class.forName("net.minecraft.network.protocol.game.PacketPlayOutMap");
            Class<?> worldMapClass = Class.forName("net.minecraft.world.level.saveddata.maps.WorldMap$b");
            // mapData is passed unchanged after the numbers 0, 0, 128 and 128, the start and size
            // of the area it fills.
            Object worldMapInstance = worldMapClass.getConstructor(int.class, int.class, int.class, int.class, byte[].class).newInstance(0, 0, 128, 128, mapData);
            // Id 31767 matches the tag that sendWindowsItems writes on its map item; the byte 4,
            // true and an empty collection fill the remaining constructor slots.
            Object packetPlayOutMap = packet.getConstructor(int.class, byte.class, boolean.class, Collection.class, worldMapClass)
                    .newInstance(31767, (byte) 4, true, Collections.emptyList(), worldMapInstance);

            Object nmsPlayer = getHandleMethod.invoke(player);
            Object connection = Objects.requireNonNull(connectionField.get(nmsPlayer), "Is FakePlayer?");
            sendPacketMethod.invoke(connection, packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an NMS copy of the item, saves it into a new compound and writes that compound into
     * the byte buffer with the compressed-stream save method.
     */
    public static String toBase32(ItemStack item) throws IOException {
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
            // The IOException's cause is the caught exception's cause, so for an
            // InvocationTargetException the invoked method's own error is kept.
            throw new IOException(e.getCause());
        }
        // Signum 1 reads the bytes as a non-negative number, so the string holds only the digits
        // 0-9 and a-v, with no minus sign.
        return new BigInteger(1, outputStream.toByteArray()).toString(32);

    }

    /**
     * Inverse of toBase32: parses radix 32, reads the bytes as an NBT compound and builds a Bukkit
     * item. Invalid digits throw NumberFormatException before the try, unwrapped.
     */
    public static ItemStack fromBase32(String data) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(new BigInteger(data, 32).toByteArray());
        try {
            Object nbtTagCompoundRoot = nmsNBTCompressedStreamToolsLoadMethod.invoke(null, new DataInputStream(inputStream));
            Object nmsItem = nmsItemStackLoadMethod.invoke(nbtTagCompoundRoot, nbtTagCompoundRoot);
            return ((ItemStack) asBukkitCopyMethod.invoke(null, nmsItem));
        } catch (Exception e) {
            // Wraps failures the same way as toBase32: the reflective exception's cause becomes
            // the IOException's cause.
            throw new IOException(e.getCause());
        }
    }
}
