/*
 * Extends BaseElement with a pkId string. Its only constructor takes that id and runs the
 * no-argument superclass constructor, so the inherited options stay null until set and
 * conditionNodes starts empty.
 */
package com.gallafen.paas.model;

public class StartEvent extends BaseElement {
    private String pkId;

    public StartEvent(String pkId) {
        this.pkId = pkId;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    /**
     * Unlike BaseElement.toString, this prints pkId and omits childNode, so only this node is
     * shown; id and condition are left out here too.
     */
    @Override
    public String toString() {
        return "StartEvent{" +
                "pkId='" + pkId + '\'' +
                ", nodeName='" + nodeName + '\'' +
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
                '}';
    }
}
