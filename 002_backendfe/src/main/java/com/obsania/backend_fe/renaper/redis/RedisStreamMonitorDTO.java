/*
 * Response body for the stream monitor: the stream length and last generated id, plus one
 * GroupInfo per consumer group, each holding one ConsumerInfo per consumer. RedisMonitorService
 * fills it by adding to the lists returned from the getters, so those lists start out empty rather
 * than null.
 */
package com.obsania.backend_fe.renaper.redis;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RedisStreamMonitorDTO {

    private long streamLength;
    /**
     * Uses Redis's timestamp-sequence form, as lastDeliveredId does.
     */
    private String lastGeneratedId;
    private List<GroupInfo> groups = new ArrayList<>();

    public static class GroupInfo {
        private String groupName;
        /**
         * Entries delivered to the group and not yet acknowledged.
         */
        private long pendingCount;
        private String lastDeliveredId;
        private List<ConsumerInfo> consumers = new ArrayList<>();

        // Getters y setters
        public String getGroupName() { return groupName; }
        public void setGroupName(String groupName) { this.groupName = groupName; }

        public long getPendingCount() { return pendingCount; }
        public void setPendingCount(long pendingCount) { this.pendingCount = pendingCount; }

        public String getLastDeliveredId() { return lastDeliveredId; }
        public void setLastDeliveredId(String lastDeliveredId) { this.lastDeliveredId = lastDeliveredId; }

        public List<ConsumerInfo> getConsumers() { return consumers; }
        /**
         * Replaces the list itself, so later additions through getConsumers go to the list set
         * here.
         */
        public void setConsumers(List<ConsumerInfo> consumers) { this.consumers = consumers; }
    }

    public static class ConsumerInfo {
        private String consumerName;
        /**
         * Pending entries held by this consumer alone. Across a group's consumers these add up to
         * the group's pendingCount.
         */
        private long pendingCount;
        /**
         * Time since this consumer last interacted with the stream, as reported by XINFO
         * CONSUMERS.
         */
        private Duration idleTime;

        // Getters y setters
        public String getConsumerName() { return consumerName; }
        public void setConsumerName(String consumerName) { this.consumerName = consumerName; }

        public long getPendingCount() { return pendingCount; }
        public void setPendingCount(long pendingCount) { this.pendingCount = pendingCount; }

        public Duration getIdleTime() { return idleTime; }
        public void setIdleTime(Duration idleTime) { this.idleTime = idleTime; }
    }

    // Getters y setters
    public long getStreamLength() { return streamLength; }
    public void setStreamLength(long streamLength) { this.streamLength = streamLength; }

    public String getLastGeneratedId() { return lastGeneratedId; }
    public void setLastGeneratedId(String lastGeneratedId) { this.lastGeneratedId = lastGeneratedId; }

    public List<GroupInfo> getGroups() { return groups; }
    public void setGroups(List<GroupInfo> groups) { this.groups = groups; }
}
