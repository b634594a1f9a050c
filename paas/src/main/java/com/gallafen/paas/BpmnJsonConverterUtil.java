/*
 * Turns parts of a process designer's JSON tree, read through Jackson, into workflow model objects
 * and a condition expression string. Small getters look up single properties and treat a missing
 * key or a JSON null as absent. List builders walk arrays such as nodeUserList, btnList and
 * flowPermission, and emit one record per usable entry; node-level records carry the given node id
 * and a fresh random UUID. converConditionList builds a "${ ... }" expression from nested
 * condition groups and checks each token through elToken. All methods are static and keep no
 * state; getFlowExtUserRule hands user entries to getUser, which adds to the caller's list.
 */
package com.gallafen.paas;

import com.a1bpm.model.ExtA1Attribute;
import com.a1bpm.model.ExtA1UserRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.gallafen.paas.model.FlowPermission;
import com.gallafen.paas.model.UserInfo;
import com.gallafen.paas.model.WorkFlowDef;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.model.ExtA1Button;

/**
 * @Description BpmnJson转换工具类
 */
public class BpmnJsonConverterUtil {

    /**
     * getElementId:
     * @param: [objectNode]
     * @return: java.lang.String
     */
    public static String getElementId (JsonNode objectNode) {
        // The key must be present, because get returns null for a missing key and the call then
        // throws NullPointerException; asText gives the textual form of non-text values.
        return objectNode.get("tableId").asText();
    }

    /**
     * getPropertyValueAsString:
     * @param: [name, objectNode]
     * @return: java.lang.String
     */
    public static String getPropertyValueAsString(String name, JsonNode objectNode) {
        // Stays null when the key is missing or holds JSON null; otherwise asText converts
        // scalars, so a numeric 5 comes back as "5".
        String propertyValue = null;
        JsonNode propertyNode = getProperty(name, objectNode);
        if (propertyNode != null && !propertyNode.isNull()) {
            propertyValue = propertyNode.asText();
        }
        return propertyValue;
    }

    /**
     * getPropertyValueAsBoolean:
     * @param: [name, objectNode]
     * @return: java.lang.Boolean
     */
    public static Boolean getPropertyValueAsBoolean(String name, JsonNode objectNode) {
        // Defaults to false rather than null, so callers can unbox it without a null check; a
        // boolean true or the text "true" yields true.
        Boolean propertyValue = false;
        JsonNode propertyNode = getProperty(name, objectNode);
        if (propertyNode != null && !propertyNode.isNull()) {
            propertyValue = propertyNode.asBoolean();
        }
        return propertyValue;
    }

    /**
     * getPropertyValueAsInteger:
     * @param: [name, objectNode]
     * @return: java.lang.Integer
     */
    public static Integer getPropertyValueAsInteger(String name, JsonNode objectNode) {
        // Null when absent; asInt gives 0 for text that does not parse, so "12" becomes 12 and
        // "abc" becomes 0.
        Integer propertyValue = null;
        JsonNode propertyNode = getProperty(name, objectNode);
        if (propertyNode != null && !propertyNode.isNull()) {
            propertyValue = propertyNode.asInt();
        }
        return propertyValue;
    }

    /**
     * getProperty:
     * @param: [name, objectNode]
     * @return: com.fasterxml.jackson.databind.JsonNode
     */
    public static JsonNode getProperty(String name, JsonNode objectNode) {
        // Single-level lookup by key only; dotted paths are not resolved.
        return objectNode.get(name);
    }


    /**
     * getWorkFlowDef:
     * @param: [objectNode]
     * @return: com.gallafen.paas.model.WorkFlowDef
     */
    public static WorkFlowDef getWorkFlowDef(ObjectNode objectNode) {
        // A WorkFlowDef is built only when the workFlowDef object has a "name"; otherwise null is
        // returned.
        JsonNode jsonNode = objectNode.get("workFlowDef");
        WorkFlowDef workFlowDef = null;
        if(jsonNode != null && jsonNode.get("name") != null) {
            String name = jsonNode.get("name").asText();
            // Once name is present, the remaining six keys must exist too, or get returns null and
            // the asInt or asText call throws.
            int publicFlag = jsonNode.get("publicFlag").asInt();
            int sortNo = jsonNode.get("sortNo").asInt();
            int duplicateRemovelFlag = jsonNode.get("duplicateRemovelFlag").asInt();
            String optionTip = jsonNode.get("optionTip").asText();

            int optionNotNull = jsonNode.get("optionNotNull").asInt();
            int status = jsonNode.get("status").asInt();
            // The constructor takes optionTip second, ahead of the integer flags, which differs
            // from the order the values are read in.
            workFlowDef = new WorkFlowDef(name,optionTip,publicFlag,sortNo,duplicateRemovelFlag,optionNotNull,status);
        }
        return workFlowDef;
    }

    /**
     * getFlowPermission:
     * @param: [objectNode]
     * @return: java.util.List<com.gallafen.paas.model.FlowPermission>
     */
    public static List<FlowPermission> getFlowPermission(ObjectNode objectNode) {
        // The cast requires flowPermission to be an array node; entries without a "name" are
        // skipped silently.
        ArrayNode arrNode = (ArrayNode)objectNode.get("flowPermission");
        List<FlowPermission> result = new ArrayList<>();
        if(arrNode.isArray()) {
            for (final JsonNode jsonNode : arrNode) {
                if(jsonNode.get("name") != null) {
                    // type, targetId and name map straight onto FlowPermission, so a type written
                    // as text "2" still becomes 2 through asInt.
                    int type = jsonNode.get("type").asInt();
                    String targetId = jsonNode.get("targetId").asText();
                    String name = jsonNode.get("name").asText();
                    FlowPermission flowPermission = new FlowPermission(type,targetId,name);
                    result.add(flowPermission);
                }
            }
        }
        return result;
    }

    /**
     * getFlowUserHandler:
     * @Description: 流程节点权限设置
     * @param: [objectNode]
     * @return: java.util.List<com.gallafen.paas.model.UserInfo>
     */
    public static List<UserInfo> getFlowUserHandler(JsonNode objectNode) {
        List<UserInfo> result = new ArrayList<>();
        // Reads the same nodeUserList array that the rule builders use, but keeps only entries
        // with a "name"; each of those must also carry type, targetId and code.
        ArrayNode arrNode = (ArrayNode)objectNode.get("nodeUserList");
        if(arrNode.isArray()) {
            for (final JsonNode jsonNode : arrNode) {
                if(jsonNode.get("name") != null) {
                    int type = jsonNode.get("type").asInt();
                    String targetId = jsonNode.get("targetId").asText();
                    String name = jsonNode.get("name").asText();
                    String code = jsonNode.get("code").asText();
                    UserInfo userInfo = new UserInfo(type,targetId,name,code);
                    result.add(userInfo);
                }
            }
        }
        return result;
    }

    /**
     * getFlowExtButton:
     * @param: [objectNode, nodeId]
     * @return: java.util.List<org.flowable.bpmn.model.ExtA1Button>
     */
    public static List<ExtA1Button> getFlowExtButton(JsonNode objectNode, String nodeId) {
        List<ExtA1Button> result = new ArrayList<>();
        ArrayNode arrNode = (ArrayNode)objectNode.get("btnList");
        if(arrNode.isArray()) {
            for (final JsonNode jsonNode : arrNode) {
                // Entries missing alias or enable are skipped; asBoolean(true) falls back to true
                // only when enable cannot be read as a boolean, so an explicit false drops the
                // button.
                if(jsonNode.get("alias") != null && jsonNode.get("enable") != null) {
                    boolean enable = jsonNode.get("enable").asBoolean(true);
                    if(enable) {
                        String alias = jsonNode.get("alias").asText();
                        if(jsonNode.get("btnAlias") != null) {
                            String btnAlias = jsonNode.get("btnAlias").asText();
                        }
                        // btnName and cssName must be present on every enabled entry, or the
                        // asText call throws.
                        String btnName = jsonNode.get("btnName").asText();
                        String cssName = jsonNode.get("cssName").asText();
                        // Each button gets a new random id, so converting the same JSON twice
                        // gives different ids.
                        ExtA1Button extA1Button = new ExtA1Button(UUID.randomUUID().toString(),alias,btnName,nodeId,cssName);
                        result.add(extA1Button);
                    }
                }
            }
        }
        return result;
    }

    /**
     * getFlowExtUserRule:
     * @Description: 获取审核规则
     * @param: [objectNode, nodeId]
     * @return: java.util.List<com.a1bpm.model.ExtA1UserRule>
     */
    public static List<ExtA1UserRule> getFlowExtUserRule(JsonNode objectNode, String nodeId) {
        // 流程节点审核规则
        List<ExtA1UserRule> extA1UserRulesList = new ArrayList<>();
        // Rules are chosen by each entry's "ruleType"; entries without one add nothing.
        ArrayNode arrNode = (ArrayNode)objectNode.get("nodeUserList");
        if(arrNode.isArray()) {
            for (final JsonNode jsonNode : arrNode) {
                if(jsonNode.get("ruleType") != null) {
                    String ruleType = jsonNode.get("ruleType").asText();
                    // The switch compares text, so a numeric 1 and the string "1" both reach case
                    // "1" through asText.
                    switch (ruleType) {
                        case "1":{
                            JsonNode role = jsonNode.get("role");
                            // Each role code becomes one "role" rule joined with "or"; ruleId and
                            // pluginVal are left unset, and a role that is not an array adds
                            // nothing.
                            if(role.isArray()) {
                                for (final JsonNode roleNode : role) {
                                    // 角色处理
                                    String roleCode = roleNode.asText();
                                    ExtA1UserRule extA1UserRule = new ExtA1UserRule();
                                    extA1UserRule.setId(UUID.randomUUID().toString());
                                    extA1UserRule.setNodeId(nodeId);
                                    extA1UserRule.setPluginType("role");
                                    extA1UserRule.setLogicCal("or");
                                    extA1UserRule.setSpecId(roleCode);
                                    extA1UserRulesList.add(extA1UserRule);
                                }
                            }
                            break;
                        }
                        // A single fixed rule whose plugin, rule, spec id and value are all
                        // "start".
                        case "5":{
                            // 5:指定发起人
                            ExtA1UserRule startA1UserRule = new ExtA1UserRule();
                            startA1UserRule.setId(UUID.randomUUID().toString());
                            startA1UserRule.setNodeId(nodeId);
                            startA1UserRule.setPluginType("start");
                            startA1UserRule.setRuleId("start");
                            startA1UserRule.setSpecId("start");
                            startA1UserRule.setLogicCal("or");
                            startA1UserRule.setPluginVal("start");
                            extA1UserRulesList.add(startA1UserRule);
                            break;
                        }
                        // Cases 6 to 9 each add exactly one rule that differs only in its plugin
                        // type (first, second, xw, pt); ruleId, specId, logicCal and pluginVal are
                        // empty strings.
                        case "6":{
                            ExtA1UserRule first = new ExtA1UserRule();
                            first.setId(UUID.randomUUID().toString());
                            first.setNodeId(nodeId);
                            first.setPluginType("first");
                            first.setRuleId("");
                            first.setSpecId("");
                            first.setLogicCal("");
                            first.setPluginVal("");
                            extA1UserRulesList.add(first);
                            break;
                        }
                        case "7":{
                            ExtA1UserRule second = new ExtA1UserRule();
                            second.setId(UUID.randomUUID().toString());
                            second.setNodeId(nodeId);
                            second.setPluginType("second");
                            second.setRuleId("");
                            second.setSpecId("");
                            second.setLogicCal("");
                            second.setPluginVal("");
                            extA1UserRulesList.add(second);
                            break;
                        }
                        case "8":{
                            ExtA1UserRule xw = new ExtA1UserRule();
                            xw.setId(UUID.randomUUID().toString());
                            xw.setNodeId(nodeId);
                            xw.setPluginType("xw");
                            xw.setRuleId("");
                            xw.setSpecId("");
                            xw.setLogicCal("");
                            xw.setPluginVal("");
                            extA1UserRulesList.add(xw);
                            break;
                        }
                        case "9":{
                            ExtA1UserRule pt = new ExtA1UserRule();
                            pt.setId(UUID.randomUUID().toString());
                            pt.setNodeId(nodeId);
                            pt.setPluginType("pt");
                            pt.setRuleId("");
                            pt.setSpecId("");
                            pt.setLogicCal("");
                            pt.setPluginVal("");
                            extA1UserRulesList.add(pt);
                            break;
                        }
                        // The users array must be present; with two users, getUser adds two
                        // "users" rules, and with an empty array a single "depId" rule is added
                        // instead.
                        case "2":{
                            // 有指定人员时按人员处理，否则按部门
                            ArrayNode arrNodeUser = (ArrayNode)jsonNode.get("users");
                            if(arrNodeUser.size() > 0) {
                                getUser(nodeId, extA1UserRulesList, jsonNode);
                            } else {
                                ExtA1UserRule depExtA1UserRule = new ExtA1UserRule();
                                depExtA1UserRule.setId(UUID.randomUUID().toString());
                                depExtA1UserRule.setNodeId(nodeId);
                                depExtA1UserRule.setPluginType("depId");
                                depExtA1UserRule.setRuleId("depId");
                                depExtA1UserRule.setSpecId("depId");
                                depExtA1UserRule.setLogicCal("or");
                                depExtA1UserRule.setPluginVal("depId");
                                extA1UserRulesList.add(depExtA1UserRule);
                            }
                            break;
                        }
                        // Produces the same role rules as case "1", one per role code.
                        case "3":{
                            ArrayNode arrNodeRole = (ArrayNode)jsonNode.get("role");
                            if(arrNodeRole.isArray()) {
                                for (final JsonNode roleNode : arrNodeRole) {
                                    // 角色处理
                                    String roleCode = roleNode.asText();
                                    ExtA1UserRule extA1UserRule = new ExtA1UserRule();
                                    extA1UserRule.setId(UUID.randomUUID().toString());
                                    extA1UserRule.setNodeId(nodeId);
                                    extA1UserRule.setPluginType("role");
                                    extA1UserRule.setLogicCal("or");
                                    extA1UserRule.setSpecId(roleCode);
                                    extA1UserRulesList.add(extA1UserRule);
                                }
                            }
                            break;
                        }
                        // Unlike case "2", an empty users array adds nothing here, because there
                        // is no department fallback.
                        case "4":{
                            getUser(nodeId, extA1UserRulesList, jsonNode);
                            break;
                        }
                        // Unrecognised ruleType values add no rule.
                        default:
                            break;
                    }
                }
            }
        }
        return extA1UserRulesList;
    }

    /**
     * getUser:
     * @param: [nodeId, extA1UserRulesList, jsonNode]
     * @return: void
     */
    private static void getUser(String nodeId, List<ExtA1UserRule> extA1UserRulesList, JsonNode jsonNode) {
        // Appends to the caller's list, so the rules end up in the order the entries and users
        // appear; every user needs fullname and userNo.
        ArrayNode arrNodeUser = (ArrayNode)jsonNode.get("users");
        if(arrNodeUser.isArray()) {
            for (final JsonNode userNode : arrNodeUser) {
                // 人员
                String fullname = userNode.get("fullname").asText();
                String userNo = userNode.get("userNo").asText();
                ExtA1UserRule extA1UserRule = new ExtA1UserRule();
                extA1UserRule.setId(UUID.randomUUID().toString());
                extA1UserRule.setNodeId(nodeId);
                extA1UserRule.setPluginType("users");
                // userNo becomes the spec id and fullname the plugin value, both joined with "or".
                extA1UserRule.setRuleId("spec");
                extA1UserRule.setSpecId(userNo);
                extA1UserRule.setLogicCal("or");
                extA1UserRule.setPluginVal(fullname);
                extA1UserRulesList.add(extA1UserRule);
            }
        }
    }

    /**
     * getFlowExtServiceUserRule:
     * @param: [objectNode, nodeId]
     * @return: java.util.List<com.a1bpm.model.ExtA1UserRule>
     */
    public static List<ExtA1UserRule> getFlowExtServiceUserRule(JsonNode objectNode, String nodeId) {
        // 流程节点审核规则
        List<ExtA1UserRule> extA1UserRulesList = new ArrayList<>();
        // This variant keys on "type" instead of "ruleType" and handles only type "1"; targetId
        // and name fill the same fields that getUser fills from userNo and fullname.
        ArrayNode arrNode = (ArrayNode)objectNode.get("nodeUserList");
        if(arrNode.isArray()) {
            for (final JsonNode jsonNode : arrNode) {
                if(jsonNode.get("type") != null) {
                    String ruleType = jsonNode.get("type").asText();
                    switch (ruleType) {
                        case "1":
                            // 人员
                            String userNo = jsonNode.get("targetId").asText();
                            String fullname = jsonNode.get("name").asText();
                            ExtA1UserRule extA1UserRule = new ExtA1UserRule();
                            extA1UserRule.setId(UUID.randomUUID().toString());
                            extA1UserRule.setNodeId(nodeId);
                            extA1UserRule.setPluginType("users");
                            extA1UserRule.setRuleId("spec");
                            extA1UserRule.setSpecId(userNo);
                            extA1UserRule.setLogicCal("or");
                            extA1UserRule.setPluginVal(fullname);
                            extA1UserRulesList.add(extA1UserRule);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return extA1UserRulesList;
    }

    /**
     * getFlowExtNullUserRule:
     * @param: [nodeConfig, nodeId]
     * @return: java.util.List<com.a1bpm.model.ExtA1Attribute>
     */
    public static List<ExtA1Attribute> getFlowExtNullUserRule(JsonNode nodeConfig, String nodeId) {
        List<ExtA1Attribute> result = new ArrayList<>();
        // An absent or empty operateNullUser gives an empty list; otherwise exactly one attribute
        // is returned.
        if(nodeConfig.get("operateNullUser") != null) {
            String operateNullUser = nodeConfig.get("operateNullUser").asText();
            if(StringUtils.isNotEmpty(operateNullUser)) {
                ExtA1Attribute extA1Attribute = new ExtA1Attribute();
                extA1Attribute.setId(UUID.randomUUID().toString());
                extA1Attribute.setNodeId(nodeId);
                extA1Attribute.setFlag(operateNullUser);
                extA1Attribute.setName("pangu");
                // For flags "1" and "3" the value is the flag itself; for any other flag the user
                // numbers in nullNodeUserList are joined by commas, so ["u1","u2"] becomes
                // "u1,u2".
                if(operateNullUser.equals("1") || operateNullUser.equals("3")) {
                    extA1Attribute.setVal(operateNullUser);
                } else {
                    List<String> list = new ArrayList<>();
                    ArrayNode arrNodeRole = (ArrayNode)nodeConfig.get("nullNodeUserList");
                    if(arrNodeRole.isArray()) {
                        for (final JsonNode userNode : arrNodeRole) {
                            String userNo = userNode.get("userNo").asText();
                            list.add(userNo);
                        }
                    }
                    // When nullNodeUserList is empty, val is left unset but the attribute is still
                    // added.
                    if(list.size() > 0) {
                        String userId = list.stream().collect(Collectors.joining(","));
                        extA1Attribute.setVal(userId);
                    }
                }
                result.add(extA1Attribute);
            }
        }
        return result;
    }

    /**
     * converConditionList:
     * @param: [jsonNode]
     * @return: java.lang.String
     */
    public static String converConditionList(JsonNode jsonNode) {
        // Example: [[{operateCode:"", condition:"input_age", optType:">", value:"18"}]] gives "${
        // input_age>'18'  } ", with the space after the empty joiner kept.
        StringBuilder sb = new StringBuilder();
        sb.append("${ ");
        if(jsonNode.get("conditionList") != null) {
            ArrayNode arrayNode = (ArrayNode)jsonNode.get("conditionList");
            if(arrayNode.isArray()) {
                for (final JsonNode conditionGroup : arrayNode) {
                    // Groups are concatenated with no separator of their own, so any and/or
                    // between conditions must come from each condition's operateCode; elements
                    // that are not arrays are skipped.
                    if(conditionGroup.isArray()) {
                        for (final JsonNode conditionNode : conditionGroup) {
                            // Joiners, operators and field names are taken only as EL tokens; the
                            // value goes in only as a number or as an escaped string literal.
                            String operateCode = elToken(conditionNode, "operateCode", "\\s*(and|or|&&|\\|\\|)?\\s*");
                            // The pattern allows surrounding whitespace, which is copied into the
                            // expression as written, for example " == ".
                            String optType = elToken(conditionNode, "optType", "\\s*(==|!=|>=|<=|>|<|eq|ne|ge|le|gt|lt)\\s*");
                            // The field name must be one Java identifier, so dotted or bracketed
                            // paths are rejected with IllegalArgumentException.
                            String condition = elToken(conditionNode, "condition", "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*");
                            String value = conditionNode.get("value").asText();
                            // Backslashes are doubled before quotes are escaped, so the backslash
                            // added for a quote is not doubled again; O'Neil becomes O\'Neil.
                            String escaped = value.replace("\\", "\\\\").replace("'", "\\'");
                            sb.append(operateCode);
                            sb.append(" ");
                            sb.append(condition);
                            sb.append(optType);
                            // Fields with these prefixes are always compared as quoted strings,
                            // even when the value looks numeric.
                            if (condition.startsWith("input_") ||
                                    condition.startsWith("textarea") ||
                                    condition.startsWith("radio")||
                                    condition.startsWith("select") ||
                                    condition.startsWith("checkbox") ||
                                    condition.startsWith("date") ||
                                    condition.startsWith("table") ||
                                    condition.startsWith("table")) {
                                sb.append("'");
                                sb.append(escaped);
                                sb.append("'");
                            } else {
                                // For other fields, integers or decimals such as -3 or 2.5 go in
                                // bare; anything else, such as 1e3 or abc, is quoted.
                                sb.append(value.matches("-?\\d+(\\.\\d+)?") ? value : "'" + escaped + "'");
                            }
                            sb.append(" ");
                        }
                    }
                }
            }
        }
        sb.append(" } ");
        return sb.toString();
    }

    /**
     * String.matches must match the whole text, so a token with extra characters fails; a missing
     * key makes get return null and the asText call throws.
     */
    private static String elToken(JsonNode conditionNode, String name, String pattern) {
        String text = conditionNode.get(name).asText();
        if (!text.matches(pattern)) {
            throw new IllegalArgumentException("Invalid " + name + " in condition: " + text);
        }
        return text;
    }

}
