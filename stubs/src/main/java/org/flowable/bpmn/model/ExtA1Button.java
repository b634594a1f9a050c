// Stand-in for the BPMN engine fork that the converter is written against (see README).
package org.flowable.bpmn.model;

public class ExtA1Button {
    private String id;
    private String alias;
    private String btnName;
    private String nodeId;
    private String cssName;

    public ExtA1Button() {
    }

    public ExtA1Button(String id, String alias, String btnName, String nodeId, String cssName) {
        this.id = id;
        this.alias = alias;
        this.btnName = btnName;
        this.nodeId = nodeId;
        this.cssName = cssName;
    }
}
