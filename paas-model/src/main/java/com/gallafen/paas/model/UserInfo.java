package com.gallafen.paas.model;

/**
 * A handler of a flow node: one entry of a node's nodeUserList.
 */
public class UserInfo {
    private int type;
    private String targetId;
    private String name;
    private String code;

    /**
     * Same fields as FlowPermission, plus code. The values are fixed at construction because there
     * are no setters.
     */
    public UserInfo(int type, String targetId, String name, String code) {
        this.type = type;
        this.targetId = targetId;
        this.name = name;
        this.code = code;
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

    public String getCode() {
        return code;
    }
}
