/*
 * Models one node of an approval flow as a mutable bean that is linked into a tree: each node
 * points to one following node through childNode, may hold branch nodes in conditionNodes, and may
 * point back through parent. The links are plain fields with no checks, so whoever builds the tree
 * must set each direction itself; setting a child does not set that child's parent. Approval
 * options are kept mostly as strings, and the node kind is an Integer type code.
 */
package com.gallafen.paas.model;

import java.util.ArrayList;
import java.util.List;

public class BaseElement {
    //外部参数，各种其他节点的内容，由格式外部指定
    protected String nodeName;
    protected String id;
    protected Integer type;//1=发起节点、2=指定审批人、3=抄送、4=指定人员且可转交、5=审批至管理层、6=结束节点
    protected String priorityLevel;// 优先级（默认为第一级，自上而下由高到低）
    protected String settype;
    /**
     * condition is private, unlike the protected option fields, so subclasses reach it only
     * through getCondition; neither constructor sets it.
     */
    private String condition;
    protected String selectMode; //1=单人员审批(默认) 2=会签(多人员，都要审批) 3=或签（多人员，只要其中一人审批）
    protected String selectRange; //1=指定成员(默认) 2=角色 3=主管
    protected String examineRoleId;//审批人员来源范围(角色ID)
    protected String directorLevel;   //主管级别(向上找几级)
    protected String replaceByUp;//审核人为空时，是否自动转交给上级代审(1=是 0否,默认)
    protected String examineMode;   //1=自动审批(默认) 2=手动审批
    protected String noHanderAction;//审核人为空时处理方式(1=自动审核通过,2=转交管理员,3=转交给指定角色人员)
    protected String examineEndType;//多级审批终点(1=按选择的节点结点，2=按发起人所选主管终点，3=审批到角色结点)
    protected String examineEndRoleId;//审批终点角色(审批到角色结点id)
    protected String examineEndDirectorLevel;//审批终点主管级别(按发起人所选主管级别)
    protected String ccSelfSelectFlag;//抄送节点可以手工修改抄送人
    protected Boolean error;

    /**
     * The next node in the flow; null ends a chain, and toString follows this link to print the
     * rest of the chain.
     */
    private BaseElement childNode;

    /**
     * Starts as an empty list, so getConditionNodes returns non-null unless setConditionNodes was
     * given null.
     */
    private List<BaseElement> conditionNodes = new ArrayList<>();

    /**
     * Back link to the enclosing node; setChildNode and setConditionNodes never fill it, and
     * toString skips it.
     */
    private BaseElement parent;

    public BaseElement getParent() {
        return this.parent;
    }

    public void setParent(BaseElement parent) {
        this.parent = parent;
    }

    public BaseElement getChildNode() {
        return this.childNode;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this node's branches directly.
     */
    public List<BaseElement> getConditionNodes() {
        return this.conditionNodes;
    }

    public void setConditionNodes(List<BaseElement> conditionNodes) {
        this.conditionNodes = conditionNodes;
    }

    public void setChildNode(BaseElement childNode) {
        this.childNode = childNode;
    }


    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(String priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public String getSettype() {
        return settype;
    }

    public void setSettype(String settype) {
        this.settype = settype;
    }

    public String getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(String selectMode) {
        this.selectMode = selectMode;
    }

    public String getSelectRange() {
        return selectRange;
    }

    public void setSelectRange(String selectRange) {
        this.selectRange = selectRange;
    }

    public String getExamineRoleId() {
        return examineRoleId;
    }

    public void setExamineRoleId(String examineRoleId) {
        this.examineRoleId = examineRoleId;
    }

    public String getDirectorLevel() {
        return directorLevel;
    }

    public void setDirectorLevel(String directorLevel) {
        this.directorLevel = directorLevel;
    }

    public String getReplaceByUp() {
        return replaceByUp;
    }

    public void setReplaceByUp(String replaceByUp) {
        this.replaceByUp = replaceByUp;
    }

    public String getExamineMode() {
        return examineMode;
    }

    public void setExamineMode(String examineMode) {
        this.examineMode = examineMode;
    }

    public String getNoHanderAction() {
        return noHanderAction;
    }

    public void setNoHanderAction(String noHanderAction) {
        this.noHanderAction = noHanderAction;
    }

    public String getExamineEndType() {
        return examineEndType;
    }

    public void setExamineEndType(String examineEndType) {
        this.examineEndType = examineEndType;
    }

    public String getExamineEndRoleId() {
        return examineEndRoleId;
    }

    public void setExamineEndRoleId(String examineEndRoleId) {
        this.examineEndRoleId = examineEndRoleId;
    }

    public String getExamineEndDirectorLevel() {
        return examineEndDirectorLevel;
    }

    public void setExamineEndDirectorLevel(String examineEndDirectorLevel) {
        this.examineEndDirectorLevel = examineEndDirectorLevel;
    }

    public String getCcSelfSelectFlag() {
        return ccSelfSelectFlag;
    }

    public void setCcSelfSelectFlag(String ccSelfSelectFlag) {
        this.ccSelfSelectFlag = ccSelfSelectFlag;
    }

    /**
     * Unboxes the Boolean field, so it throws NullPointerException while error is still null, as
     * after the no-argument constructor; getError returns that null instead.
     */
    public boolean isError() {
        return error;
    }

    /**
     * Because setError(Boolean) also exists, a call with a boolean literal binds here and a call
     * with a Boolean object binds to the other overload; both store into the same field.
     */
    public void setError(boolean error) {
        this.error = error;
    }


    /**
     * Fills every option field from its arguments but leaves id, condition, childNode and parent
     * null and conditionNodes empty.
     */
    public BaseElement(String nodeName, Integer type, String priorityLevel, String settype, String selectMode, String selectRange, String examineRoleId, String directorLevel, String replaceByUp, String examineMode, String noHanderAction, String examineEndType, String examineEndRoleId, String examineEndDirectorLevel, String ccSelfSelectFlag, Boolean error) {
        this.nodeName = nodeName;
        this.type = type;
        this.priorityLevel = priorityLevel;
        this.settype = settype;
        this.selectMode = selectMode;
        this.selectRange = selectRange;
        this.examineRoleId = examineRoleId;
        this.directorLevel = directorLevel;
        this.replaceByUp = replaceByUp;
        this.examineMode = examineMode;
        this.noHanderAction = noHanderAction;
        this.examineEndType = examineEndType;
        this.examineEndRoleId = examineEndRoleId;
        this.examineEndDirectorLevel = examineEndDirectorLevel;
        this.ccSelfSelectFlag = ccSelfSelectFlag;
        this.error = error;
    }

    /**
     * Leaves all fields null except conditionNodes, which is the empty list from its initializer.
     */
    public BaseElement() {
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Walks childNode recursively, so a chain of three nodes prints as three nested
     * BaseElement{...} blocks; id, condition, conditionNodes and parent are left out, and the text
     * stays finite only as long as childNode links do not loop.
     */
    @Override
    public String toString() {
        return "BaseElement{" +
                "nodeName='" + nodeName + '\'' +
                ", type=" + type +
                ", priorityLevel='" + priorityLevel + '\'' +
                ", settype='" + settype + '\'' +
                ", selectMode='" + selectMode + '\'' +
                ", selectRange='" + selectRange + '\'' +
                ", examineRoleId='" + examineRoleId + '\'' +
                ", directorLevel='" + directorLevel + '\'' +
                ", replaceByUp='" + replaceByUp + '\'' +
                ", examineMode='" + examineMode + '\'' +
                ", noHanderAction='" + noHanderAction + '\'' +
                ", examineEndType='" + examineEndType + '\'' +
                ", examineEndRoleId='" + examineEndRoleId + '\'' +
                ", examineEndDirectorLevel='" + examineEndDirectorLevel + '\'' +
                ", ccSelfSelectFlag='" + ccSelfSelectFlag + '\'' +
                ", error=" + error +
                ", childNode=" + childNode +
                '}';
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

}
