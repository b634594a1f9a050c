// Stand-in for the BPMN engine fork that the converter is written against (see README).
package com.a1bpm.model;

public class ExtA1UserRule {
    private String id;
    private String nodeId;
    private String pluginType;
    private String ruleId;
    private String specId;
    private String logicCal;
    private String pluginVal;

    public void setId(String id) {
        this.id = id;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setPluginType(String pluginType) {
        this.pluginType = pluginType;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public void setLogicCal(String logicCal) {
        this.logicCal = logicCal;
    }

    public void setPluginVal(String pluginVal) {
        this.pluginVal = pluginVal;
    }
}
