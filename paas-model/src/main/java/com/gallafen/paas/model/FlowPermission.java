package com.gallafen.paas.model;

/**
 * Who may start the flow: one entry of the flowPermission array.
 */
public class FlowPermission {
    private int type;
    private String targetId;
    private String name;

    /**
     * Values are fixed here; the class has no setters, so an entry never changes after it is
     * built.
     */
    public FlowPermission(int type, String targetId, String name) {
        this.type = type;
        this.targetId = targetId;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }
}
