/*
 * Sends a 46-slot window 0 and raw map pixels to a player on a 1.16 server through reflected
 * packet constructors. The window list starts as air, and the input items overwrite it from slot
 * 0. Each MAP item is replaced by an item decoded from a stored base-32 string, with its map int
 * set to 31767 to match the map packet's id. Classes are fetched by name from the plugin instance.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_16_R2.NBTCompressedStreamTools;
import net.minecraft.server.v1_16_R2.NBTTagCompound;
import net.minecraft.server.v1_16_R2.NonNullList;
import net.minecraft.server.v1_16_R2.Packet;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_16_R2 implements NMS {
    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            // Padding to 46 air stacks means slots the caller leaves out still get a value and
            // show as empty.
            List<net.minecraft.server.v1_16_R2.ItemStack> items = new ArrayList<>(46);
            while (items.size() < 46) {
                items.add(CraftItemStack.asNMSCopy(new ItemStack(Material.AIR)));
            }

            // At most 46 items are allowed. A larger list overflows set with an
            // IndexOutOfBoundsException that escapes the catch below.
            for(int i = 0; i < itemStacks.size(); ++i) {
                ItemStack itemStack = itemStacks.get(i);
                net.minecraft.server.v1_16_R2.ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
                // The type test runs on the original Bukkit item, but the stack that is stored
                // comes from the decoded string. Any data the caller put on the map is lost, and
                // only the map int is added or overwritten.
                if (itemStack.getType() == Material.valueOf("MAP")) {
                    String encodedItem = "2g0004000j9cg018rb9dpim6sj1cpq3kpj9dhm6ap2vdlgn02g00dq62po3001mqobg000003000400agrfeln78080";
                    nmsItem = CraftItemStack.asNMSCopy(fromBase32(encodedItem));
                    NBTTagCompound compound = nmsItem.hasTag() ? nmsItem.getTag() : new NBTTagCompound();
                    compound.setInt("map", 31767);
                    nmsItem.setTag(compound);
                }

                items.set(i, nmsItem);
            }

            // NonNullList's (List, Object) constructor is not public
            Class<?> nonNullListClass = PayPlugin.getInstance().getNmsClass("NonNullList");
            Constructor<?> declaredConstructor = nonNullListClass.getDeclaredConstructor(List.class, Object.class);
            // The constructor is not public, so access must be forced here or newInstance fails
            // with IllegalAccessException.
            declaredConstructor.setAccessible(true);
            NonNullList<net.minecraft.server.v1_16_R2.ItemStack> nonNullList = (NonNullList<net.minecraft.server.v1_16_R2.ItemStack>) declaredConstructor.newInstance(items, net.minecraft.server.v1_16_R2.ItemStack.a);

            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, NonNullList.class).newInstance(0, nonNullList);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet<?>) packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException | IOException e) {
            // Any reflection or decoding error is printed, and the method returns with no packet
            // sent.
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {
        try {
            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutMap");
            // Besides mapData, every argument is fixed: id 31767, byte 4, true, false, an empty
            // list, and a 128 by 128 area starting at 0,0.
            Object packetPlayOutMap = packet.getConstructor(int.class, byte.class, boolean.class, boolean.class, Collection.class, byte[].class, int.class, int.class, int.class, int.class)
                    .newInstance(31767, (byte) 4, true, false, Collections.emptyList(), mapData, 0, 0, 128, 128);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet<?>) packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // The data is a base-32 number holding compressed item NBT
    public static ItemStack fromBase32(String data) throws IOException {

        // Digits run 0-9 then a-v. For example, "10" is 32, which gives the single byte 0x20.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(new BigInteger(data, 32).toByteArray());

        NBTTagCompound nbtTagCompoundRoot = NBTCompressedStreamTools.a(new DataInputStream(inputStream));

        // The item is rebuilt from the parsed compound on every call and then returned as a Bukkit
        // stack.
        net.minecraft.server.v1_16_R2.ItemStack nmsItem = net.minecraft.server.v1_16_R2.ItemStack.a(nbtTagCompoundRoot);
        return CraftItemStack.asBukkitCopy(nmsItem);
    }
}
