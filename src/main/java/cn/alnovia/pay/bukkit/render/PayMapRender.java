/*
 * Bukkit map renderer that paints one fixed image onto the map canvas at its top-left corner. It
 * returns early without drawing when the viewing player's UUID equals the stored one or the render
 * flag is set.
 */
package cn.alnovia.pay.bukkit.render;

import java.awt.Image;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public class PayMapRender extends MapRenderer {

    private final Image image;
    private final UUID uuid;
    private boolean render;

    public PayMapRender(UUID uuid, Image image) {
        this.image = image;
        this.uuid = uuid;
    }

    @Override
    public void render(MapView mapView, MapCanvas mapCanvas, Player player) { // 地图渲染
        if (player.getUniqueId().equals(uuid) || render) { // 是玩家或者渲染过则跳过
            return;
        }

        mapCanvas.drawImage(0, 0, this.image); // 绘制图片
    }


}
