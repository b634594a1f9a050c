// Stand-in for the BPMN engine fork that the converter is written against (see README).
package com.a1bpm.model;

public class ExtA1Attribute {
    private String id;
    private String nodeId;
    private String flag;
    private String name;
    private String val;

    public void setId(String id) {
        this.id = id;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
