/*
 * Holds one flow's configuration: identifiers, the WorkFlowDef settings, a director level limit, a
 * permission list and the root node of the node tree. Every field starts null and is filled by
 * setters. nodeConfig is the entry point, and the rest of the tree is reached from it through
 * childNode and conditionNodes.
 */
package com.gallafen.paas.model;

import java.util.List;

public class Process {
    //外部参数，标志此流程的各种参数配置，由格式外部指定
    private String tableId;
    private String workFlowVersionId;
    private WorkFlowDef workFlowDef;
    private Integer directorMaxLevel;
    private List<FlowPermission> flowPermission;


    //内部参数解析
    private BaseElement nodeConfig;


    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getWorkFlowVersionId() {
        return workFlowVersionId;
    }

    public void setWorkFlowVersionId(String workFlowVersionId) {
        this.workFlowVersionId = workFlowVersionId;
    }

    public WorkFlowDef getWorkFlowDef() {
        return workFlowDef;
    }

    public void setWorkFlowDef(WorkFlowDef workFlowDef) {
        this.workFlowDef = workFlowDef;
    }

    public Integer getDirectorMaxLevel() {
        return directorMaxLevel;
    }

    public void setDirectorMaxLevel(Integer directorMaxLevel) {
        this.directorMaxLevel = directorMaxLevel;
    }

    public List<FlowPermission> getFlowPermission() {
        return flowPermission;
    }

    public void setFlowPermission(List<FlowPermission> flowPermission) {
        this.flowPermission = flowPermission;
    }

    public BaseElement getNodeConfig() {
        return nodeConfig;
    }

    public void setNodeConfig(BaseElement nodeConfig) {
        this.nodeConfig = nodeConfig;
    }
}
