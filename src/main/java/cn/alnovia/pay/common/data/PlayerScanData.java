/*
 * Holds a player's UUID, a ScanType state and an end value as a long. Only the scan type can
 * change after construction.
 */
package cn.alnovia.pay.common.data;

import cn.alnovia.pay.common.enums.ScanType;

import java.util.UUID;

public class PlayerScanData {

    private UUID player;
    private ScanType scanType;
    private long end;

    public PlayerScanData(UUID uuid, ScanType scanType, long end) {
        this.player = uuid;
        this.end = end;
        this.scanType = scanType;
    }

    public UUID getPlayer() {
        return player;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public long getEnd() {
        return end;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }
}
