/*
 * Carries one form field's access flags for one flow node, as returned beside the BPMN XML in
 * ParseResult. Every value is set by the constructor and only read back through getters, so an
 * instance does not change once built. The converter's tests read nodeId, key and the write flag
 * from these objects.
 */
package com.gallafen.paas.model;

/**
 * The permission of one form field on one flow node.
 */
public class FormField {
    private String nodeId;
    private String description;
    private String key;
    private String type;
    private String model;
    /**
     * read, write and hidden are three independent flags; nothing here keeps them consistent, so a
     * field can, for instance, be both hidden and writable.
     */
    private boolean read;
    private boolean write;
    private boolean hidden;

    public FormField(String nodeId, String description, String key, String type, String model, boolean read, boolean write, boolean hidden) {
        this.nodeId = nodeId;
        this.description = description;
        this.key = key;
        this.type = type;
        this.model = model;
        this.read = read;
        this.write = write;
        this.hidden = hidden;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isWrite() {
        return write;
    }

    public boolean isHidden() {
        return hidden;
    }
}
