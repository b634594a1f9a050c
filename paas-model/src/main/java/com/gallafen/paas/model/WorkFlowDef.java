/*
 * Holds a flow's definition settings: a name, an option tip text and five int flags. The single
 * constructor takes all seven values and there is no no-argument constructor, so every instance
 * starts fully set. The int fields cannot be null, and the setters accept any int without checking
 * it against the values named in the field comments.
 */
package com.gallafen.paas.model;

public class WorkFlowDef {
    private String name;
    private String optionTip;
    private int publicFlag; //可见范围 1 全员可以发起  0 其他看后续表格
    private int sortNo; //列表排序行，越大越靠前 0
    private int duplicateRemovelFlag; //审批人去重  0  0 去重 1不去重
    private int optionNotNull; //审批意见必填 0 0 不必要 1必要
    private int status; //状态 1有效 0作废 1

    /**
     * Arguments follow the field order; for example (name, tip, 1, 0, 0, 0, 1) builds a flow that
     * any member can start, sorted at 0, removing duplicate approvers, with opinions optional, and
     * valid.
     */
    public WorkFlowDef(String name, String optionTip, int publicFlag, int sortNo, int duplicateRemovelFlag, int optionNotNull, int status) {
        this.name = name;
        this.optionTip = optionTip;
        this.publicFlag = publicFlag;
        this.sortNo = sortNo;
        this.duplicateRemovelFlag = duplicateRemovelFlag;
        this.optionNotNull = optionNotNull;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOptionTip() {
        return optionTip;
    }

    public void setOptionTip(String optionTip) {
        this.optionTip = optionTip;
    }

    public int getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getDuplicateRemovelFlag() {
        return duplicateRemovelFlag;
    }

    public void setDuplicateRemovelFlag(int duplicateRemovelFlag) {
        this.duplicateRemovelFlag = duplicateRemovelFlag;
    }

    public int getOptionNotNull() {
        return optionNotNull;
    }

    public void setOptionNotNull(int optionNotNull) {
        this.optionNotNull = optionNotNull;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "WorkFlowDef{" +
                "name='" + name + '\'' +
                ", optionTip='" + optionTip + '\'' +
                ", publicFlag=" + publicFlag +
                ", sortNo=" + sortNo +
                ", duplicateRemovelFlag=" + duplicateRemovelFlag +
                ", optionNotNull=" + optionNotNull +
                ", status=" + status +
                '}';
    }
}
