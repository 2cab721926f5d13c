/*
 * Mutable holder for one consumer group's name, pending-message count and last delivered entry id.
 * It is filled through its constructor and changed through setters.
 */
package com.obsania.backend_fe.renaper.redis;

public class RedisGroupInfoDTO {

    private String groupName;
    /**
     * Number of entries delivered to the group but not yet acknowledged.
     */
    private long pendingCount;
    /**
     * Stream entry id as a string, in Redis's timestamp-sequence form.
     */
    private String lastDeliveredId;

    public RedisGroupInfoDTO(String groupName, long pendingCount, String lastDeliveredId) {
        this.groupName = groupName;
        this.pendingCount = pendingCount;
        this.lastDeliveredId = lastDeliveredId;
    }

    // Getters y Setters
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(long pendingCount) {
        this.pendingCount = pendingCount;
    }

    public String getLastDeliveredId() {
        return lastDeliveredId;
    }

    public void setLastDeliveredId(String lastDeliveredId) {
        this.lastDeliveredId = lastDeliveredId;
    }
}
