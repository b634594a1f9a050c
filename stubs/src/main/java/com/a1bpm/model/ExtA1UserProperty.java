// Stand-in for the BPMN engine fork that the converter is written against (see README).
package com.a1bpm.model;

public class ExtA1UserProperty {
    private String nodeId;
    private String window;

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setWindow(String window) {
        this.window = window;
    }
}
