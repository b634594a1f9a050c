/*
 * Holds the JSON key names of the process designer's form, node and approval settings; several of
 * them (tableId, workFlowDef, flowPermission, nodeUserList, btnList, type) are the same literals
 * the converter reads. Fields of an interface are implicitly public static final.
 */
package com.gallafen.paas;

public interface StencilConstants {
    //form配置 start
    String TABLE_ID = "tableId";
    String WORK_FLOW_VERSION_ID = "workFlowVersionId";
    String DIRECTOR_MAX_LEVEL = "directorMaxLevel";
    String WORK_FLOW_DEF = "workFlowDef";
    String FLOW_PERMISSION = "flowPermission";
    //form配置 end
    String PK_ID ="pkId";
    String NODE_NAME = "nodeName";
    String OPERATE_TYPE = "operateType";
    String ID = "id";
    String TYPE = "type";
    /**
     * The same key feeds the user list and both rule builders in the converter.
     */
    String NODE_USER_LIST = "nodeUserList";
    String BTN_LIST = "btnList";
    String PRIORITY_LEVEL = "priorityLevel";
    //审批设置 start
    String SET_TYPE = "settype";
    //审批设置 end
    String SELECT_MODE = "selectMode";
    String SELECT_RANGE = "selectRange";
    String EXAMINE_ROLE_ID = "examineRoleId";
    String DIRECTOR_LEVEL = "directorLevel";
    String REPLACE_BY_UP = "replaceByUp";
    String EXAMINE_MODE = "examineMode";
    String NO_HANDER_ACTION = "noHanderAction";
    String EXAMINE_END_TYPE = "examineEndType";
    String EXAMINE_END_ROLE_ID = "examineEndRoleId";
    String EXAMINE_END_DIRECTOR_LEVEL = "examineEndDirectorLevel";
    String CC_SELF_SELECT_FLAG = "ccSelfSelectFlag";
    String ERROR = "error";
}
