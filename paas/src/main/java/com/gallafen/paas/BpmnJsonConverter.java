/*
 * Converts a nested JSON approval-flow definition into a Flowable BpmnModel and its BPMN XML, and
 * collects each node's form fields on the way. In the JSON each node has a type, an optional
 * childNode and, for gateways, a list of conditionNodes. conver parses the text, and readNode
 * drives the steps in a fixed order: readNodeCommonInfo builds a BaseElement tree and fills the
 * element list, branch relationships and condition maps; generateSequenceFlow makes node-to-child
 * and gateway-to-branch flows; generateNode creates the Flowable nodes;
 * generateNodeLeafNodeRelationshipList then joins branch ends or adds end events. Conditions pass
 * between steps through the sequence map and the per-thread routeMap, which readNode clears first.
 * convertToBpmnModel reuses the same tree parser to fill the package's own Process model.
 */
package com.gallafen.paas;

import com.a1bpm.model.ExtA1Attribute;
import com.a1bpm.model.ExtA1GlobalForm;
import com.a1bpm.model.ExtA1UserProperty;
import com.a1bpm.model.ExtA1UserRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.gallafen.paas.model.BaseElement;
import com.gallafen.paas.model.FormField;
import com.gallafen.paas.model.LeafNodeRelationship;
import com.gallafen.paas.model.StartEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.BpmnAutoLayout;
import org.flowable.bpmn.converter.BpmnXMLExtendConverter;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.EndEvent;
import org.flowable.bpmn.model.ExclusiveGateway;
import org.flowable.bpmn.model.ExtA1Button;
import org.flowable.bpmn.model.ExtA1Properties;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.bpmn.model.ServiceTask;
import org.flowable.bpmn.model.UserTask;

/**
 * 流程定义json转bpmn
 */
public class BpmnJsonConverter implements StencilConstants {

  /**
   * Shared Jackson mapper that main and conver use to parse editor JSON into a tree; readTree
   * needs no per-call setup, so one instance serves every call.
   */
  protected static ObjectMapper objectMapper = new ObjectMapper();

  // One map per thread, so conversions running at the same time do not share conditions.
  public static ThreadLocal<Map<String, String>> routeMap = ThreadLocal.withInitial(HashMap::new);

  /**
   * Development entry point: it parses route1.json from the classpath, converts it with process
   * key "aa", form key "askforleave" and group "a", and prints the BPMN XML. An IOException only
   * prints a stack trace.
   */
  public static void main(String[] args) {
    try {
      InputStream resourceStream = BpmnJsonConverter.class.getClassLoader()
        .getResourceAsStream("route1.json");
      ObjectNode editorJsonNode = (ObjectNode) objectMapper.readTree(resourceStream);
      BpmnJsonConverterUtil.getElementId(editorJsonNode);
      BpmnJsonConverterUtil.getPropertyValueAsString("workFlowVersionId", editorJsonNode);
      BpmnJsonConverterUtil.getPropertyValueAsInteger("directorMaxLevel", editorJsonNode);
      BpmnJsonConverterUtil.getWorkFlowDef(editorJsonNode);
      BpmnJsonConverterUtil.getFlowPermission(editorJsonNode);
      ParseResult parseResult = readNode(editorJsonNode, "aa", "askforleave", "a");
      System.out.println(parseResult.getXml());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * json转xml
   */
  public static ParseResult conver(String jsonData, String processKey, String formKey,
      String groupId) {
    // Bad JSON throws UncheckedIOException; JSON without nodeConfig gives null.
    try {
      // The cast assumes the top level of the JSON is an object, so an array or scalar root fails
      // with ClassCastException rather than IOException.
      ObjectNode editorJsonNode = (ObjectNode) objectMapper.readTree(jsonData);
      //parse nodes
      BpmnJsonConverterUtil.getElementId(editorJsonNode);
      BpmnJsonConverterUtil.getPropertyValueAsString("workFlowVersionId", editorJsonNode);
      BpmnJsonConverterUtil.getPropertyValueAsInteger("directorMaxLevel", editorJsonNode);
      BpmnJsonConverterUtil.getWorkFlowDef(editorJsonNode);
      BpmnJsonConverterUtil.getFlowPermission(editorJsonNode);
      // The caller's keys pass through unchanged: processKey becomes the Flowable process id,
      // formKey the global form entry and groupId the model's target namespace.
      return readNode(editorJsonNode, processKey, formKey, groupId);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * read nodes
   */
  private static ParseResult readNode(JsonNode objectNode, String processKey, String formKey,
      String groupId) throws UnsupportedEncodingException {
    //清空map
    routeMap.get().clear();
    // routeMap was cleared just above because a ThreadLocal map lives as long as its thread, so a
    // pooled thread would otherwise carry conditions from an earlier conversion into this one.
    // Without nodeConfig nothing is built and null is returned.
    if (objectNode.get("nodeConfig") != null) {
      BpmnModel bpmnModel = new BpmnModel();
      // The global form entry gets a fresh random UUID on each call, so converting the same JSON
      // twice does not give byte-identical XML. No global form is added when formKey is null or
      // empty.
      if (StringUtils.isNotEmpty(formKey)) {
        ExtA1GlobalForm extA1GlobalForm = new ExtA1GlobalForm(UUID.randomUUID().toString(), formKey,
          formKey, "frame", "frame");

        bpmnModel.addExtA1GlobalForm(Collections.singletonList(extA1GlobalForm));
      }

      JsonNode nodeConfig = objectNode.get("nodeConfig");
      String pkId = BpmnJsonConverterUtil.getPropertyValueAsString("pkId", nodeConfig);
      new StartEvent(pkId);
      // Working state shared by the steps below: baseElementList holds every parsed element,
      // leafNodeRelationshipList pairs each gateway with the last element of each branch, sequence
      // maps a branch's last element id to its condition, and formFields gathers every node's
      // fields.
      List<BaseElement> baseElementList = new ArrayList<>();
      BaseElement parent = null;
      List<LeafNodeRelationship> leafNodeRelationshipList = new ArrayList<>();
      List<BaseElement> leafList = new ArrayList<>();
      Map<String, String> sequence = new HashMap<>();
      List<FormField> formFields = new ArrayList<>();
      // The recursive parse must come first, because every later step reads the lists and maps it
      // fills, routeMap included. The root is parsed with no parent.
      BaseElement baseElementStartEvent = readNodeCommonInfo(formFields, nodeConfig, parent,
        baseElementList, leafNodeRelationshipList, leafList, bpmnModel, sequence);

      getMultipleLeaf(baseElementStartEvent, leafNodeRelationshipList, leafList);
      org.flowable.bpmn.model.Process process = new org.flowable.bpmn.model.Process();
      List<SequenceFlow> sequenceFlowList = new ArrayList<>();
      // Order matters from here on. generateNode reads the flows collected in sequenceFlowList, so
      // this call must run before it. The joining step after generateNode looks nodes up with
      // process.getFlowElement and casts them to FlowNode, so it needs those nodes already added.
      generateSequenceFlow(baseElementList, sequenceFlowList, process, sequence);

      //区分各种节点类型,生成 nodeList对应的节点列表
      generateNode(baseElementList, sequenceFlowList, process, bpmnModel, formFields);
      //生成流程信息
      generateNodeLeafNodeRelationshipList(leafNodeRelationshipList, sequenceFlowList, process);
      // processKey becomes the process id even when null or empty, while groupId only replaces the
      // target namespace when it is non-empty.
      process.setId(processKey);
      if (StringUtils.isNotEmpty(groupId)) {
        bpmnModel.setTargetNamespace(groupId);

      }
      bpmnModel.addProcess(process);
      // BpmnAutoLayout adds diagram shapes and edges for the model's processes, so the XML carries
      // layout even though the JSON has no positions; it runs after addProcess so the process is
      // included.
      BpmnAutoLayout bpmnLayout = new BpmnAutoLayout(bpmnModel);
      bpmnLayout.execute();

      // 得到xml
      ParseResult parseResult = new ParseResult();
      BpmnXMLExtendConverter bpmnXMLConverter = new BpmnXMLExtendConverter();
      // The bytes are decoded as UTF-8; this String constructor is why readNode declares
      // UnsupportedEncodingException.
      byte[] xmlBytes = bpmnXMLConverter.convertToXML(bpmnModel);
      String xml = new String(xmlBytes, "UTF-8");
      parseResult.setXml(xml);
      // The form fields come back with the XML in parse order, each tagged with the id of its
      // node.
      parseResult.setFormFields(formFields);
      return parseResult;

    }
    return null;
  }

  private static void getMultipleLeaf(BaseElement from,
      List<LeafNodeRelationship> leafNodeRelationshipList, List<BaseElement> leafList) {
    List<BaseElement> conditionNodes = from.getConditionNodes();

  }

  /**
   * Walks up from the parent of from, never from itself, and returns the first ancestor that is a
   * gateway (type 4) or has no child; it returns null once it passes the root. Example: for U in
   * branch C of gateway G, C has child U, so the walk goes on to G, which is type 4 and is
   * returned.
   */
  public static BaseElement parentEnd(BaseElement from) {
    BaseElement parent = from.getParent();
    if (parent == null) {
      return null;
    } else {
      if (parent.getType() == 4 || parent.getChildNode() == null) {
        return parent;
      } else {
        return parentEnd(parent);
      }

    }

  }

  /**
   * Adds the flows that close gateway branches, one relationship at a time, where from is the
   * gateway and to is the last element of one branch. If the gateway has a child, the branch end
   * is joined to that child. If not, parentEnd finds an enclosing gateway or childless ancestor,
   * and the branch is joined to that ancestor's child or closed with an EndEvent. Flows made here
   * go straight into the process and the source node's outgoing list, not into sequenceFlowList.
   */
  private static void generateNodeLeafNodeRelationshipList(
      List<LeafNodeRelationship> leafNodeRelationshipList, List<SequenceFlow> sequenceFlowList,
      org.flowable.bpmn.model.Process process) {
    // With no gateways in the JSON the list is empty and nothing is added.
    if (leafNodeRelationshipList.size() > 0) {
      leafNodeRelationshipList.forEach((leafNodeRelationship) -> {
        BaseElement from = leafNodeRelationship.getFrom();
        BaseElement to = leafNodeRelationship.getTo();
        String condition = leafNodeRelationship.getCondition();
        BaseElement childNode = from.getChildNode();
        // Both ids are made up front for each relationship; the sid- prefix and a UUID with its
        // dashes removed keep them unique in the process.
        String endId = "sid-" + UUID.randomUUID().toString().replaceAll("-", "");
        String sequenceFlowId = "sid-" + UUID.randomUUID().toString().replaceAll("-", "");
        // Nothing follows the gateway itself, so its branches have to be joined further up or
        // ended.
        if (childNode == null) {
          BaseElement parentEnd = parentEnd(from);
          if (parentEnd == null) {
            //没有父节点和分岔节点,说明已经当前节点以及链路尾部,不用去连线了,但是如果进行连线的时候,每个单独的网关
            // 分顶,还是要连一条到endEvent上
            boolean end = isEnd(process, from);
            // The EndEvent is only added when from has no condition nodes and does not already
            // lead to an EndEvent, so an element closed by an earlier relationship does not get a
            // second end.
            if (from.getConditionNodes().size() == 0) {
              if (!end) {
                SequenceFlow sequenceFlow = new SequenceFlow();
                sequenceFlow.setId(sequenceFlowId);
                sequenceFlow.setSourceRef(from.getId());
                sequenceFlow.setTargetRef(endId);
                if (StringUtils.isNotEmpty(condition)) {
                  sequenceFlow.setConditionExpression(condition);
                }
                // The cast needs from to already have a Flowable node, which generateNode creates
                // only for types 0, 1, 2 and 4.
                FlowNode originElement = (FlowNode) process.getFlowElement(from.getId());
                originElement.getOutgoingFlows().add(sequenceFlow);
                EndEvent endEvent = new EndEvent();
                endEvent.setId(endId);
                endEvent.getIncomingFlows().add(sequenceFlow);
                process.addFlowElement(endEvent);
                process.addFlowElement(sequenceFlow);
              }
            }

          } else {

            //判断这个父节点是否当前节点就是为空
            //TO 必须是分顶
            if (from.getConditionNodes().size() == 0) {

            }
            // The child of the ancestor found by parentEnd is the node that the nested branches
            // flow into.
            BaseElement parentEndChildNode = parentEnd.getChildNode();
            BaseElement parent = from.getParent();
            boolean flagBack = false;
            if (parentEndChildNode == null) {
              parent = parentEnd(from);
            } else {

              // This case is a gateway whose own parent is that ancestor's child: the gateway is
              // closed through end(), which adds nothing when it already reaches an EndEvent.
              if (parent.getId().equals(parentEndChildNode.getId())) {
                parentEnd = from;
                flagBack = true;
                end(process, from, endId, sequenceFlowId);
              } else {
                //想当先节点没有子级,并且上级也没有子级,就多个分支,链接一个子级
                if (parentEnd == null) {
                  SequenceFlow sequenceFlow = new SequenceFlow();
                  sequenceFlow.setId(sequenceFlowId);
                  sequenceFlow.setSourceRef(from.getId());
                  sequenceFlow.setTargetRef(endId);
                  FlowNode originElement = (FlowNode) process.getFlowElement(from.getId());
                  originElement.getOutgoingFlows().add(sequenceFlow);
                  EndEvent endEvent = new EndEvent();
                  endEvent.setId(endId);
                  endEvent.getIncomingFlows().add(sequenceFlow);
                  process.addFlowElement(sequenceFlow);
                  process.addFlowElement(endEvent);
                }

                //TO
                if (to.getType() != 3) {
                  if (parentEnd != null) {
                    //TO 不等于网关的时候,进行连线到父级的子级
                    SequenceFlow sequenceFlow = new SequenceFlow();
                    sequenceFlow.setId(sequenceFlowId);
                    sequenceFlow.setSourceRef(to.getId());
                    sequenceFlow.setTargetRef(parentEnd.getChildNode().getId());
                    // to must already be a Flowable node; the type check above keeps out condition
                    // nodes, which get none.
                    FlowNode originElement = (FlowNode) process.getFlowElement(to.getId());
                    originElement.getOutgoingFlows().add(sequenceFlow);
                    process.addFlowElement(sequenceFlow);
                  }
                }
              }
            }

          }
        } else {
          // to 是分顶 并且他的父节点不是分岔的时候,连锁的子级.
          if (to.getType() == 3) {
            // A branch with no nodes after its condition becomes one direct flow from the gateway
            // to the gateway's child, carrying that branch's condition.
            SequenceFlow sequenceFlow = new SequenceFlow();
            sequenceFlow.setId(sequenceFlowId);
            sequenceFlow.setSourceRef(from.getId());
            sequenceFlow.setTargetRef(childNode.getId());
            sequenceFlow.setConditionExpression(getCondition(condition));
            process.addFlowElement(sequenceFlow);
            FlowNode originElement = (FlowNode) process.getFlowElement(from.getId());
            originElement.getOutgoingFlows().add(sequenceFlow);
          } else {
            //to不是网关的话,直接连中间

            if (to.getType() == 4) {
              List<BaseElement> conditionNodes = to.getConditionNodes();
              String id = to.getId();
              FlowNode flowElement = (FlowNode) process.getFlowElement(id);
              List<SequenceFlow> outgoingFlows = flowElement.getOutgoingFlows();
              if (outgoingFlows.size() != conditionNodes.size()) {

              }
            }
            boolean right = isRight(to, childNode);
            // Otherwise the branch's last element joins the node after the gateway. No condition
            // goes on this flow, because generateSequenceFlow already put it on the gateway's flow
            // into the branch.
            SequenceFlow sequenceFlow = new SequenceFlow();
            sequenceFlow.setId(sequenceFlowId);
            sequenceFlow.setSourceRef(to.getId());
            sequenceFlow.setTargetRef(childNode.getId());
            FlowNode originElement = (FlowNode) process.getFlowElement(to.getId());
            originElement.getOutgoingFlows().add(sequenceFlow);
            process.addFlowElement(sequenceFlow);
          }

        }

      });

    }
  }

  /**
   * True only when from already has a node in the process and one of its outgoing flows targets an
   * EndEvent; passing true makes getFlowElement also search nested sub-processes.
   */
  private static boolean isEnd(org.flowable.bpmn.model.Process process, BaseElement from) {
    boolean end = false;
    FlowNode existFlowNode = (FlowNode) process.getFlowElement(from.getId());
    if (existFlowNode != null) {
      List<SequenceFlow> outgoingFlows = existFlowNode.getOutgoingFlows();
      if (outgoingFlows.size() > 0) {
        for (SequenceFlow outgoing : outgoingFlows) {
          String targetRef = outgoing.getTargetRef();
          FlowElement flowElement = process.getFlowElement(targetRef, true);
          if (flowElement instanceof EndEvent) {
            end = true;
            break;
          }
        }
      }
    }
    return end;
  }

  /**
   * Adds one EndEvent with the given id and one flow into it from from, unless from already leads
   * to an EndEvent. The flow is put on both the source's outgoing list and the event's incoming
   * list.
   */
  private static void end(org.flowable.bpmn.model.Process process, BaseElement from, String endId,
      String sequenceFlowId) {
    boolean end = isEnd(process, from);
    if (!end) {
      SequenceFlow sequenceFlow = new SequenceFlow();
      sequenceFlow.setId(sequenceFlowId);
      sequenceFlow.setSourceRef(from.getId());
      sequenceFlow.setTargetRef(endId);
      FlowNode originElement = (FlowNode) process.getFlowElement(from.getId());
      originElement.getOutgoingFlows().add(sequenceFlow);
      EndEvent endEvent = new EndEvent();
      endEvent.setId(endId);
      endEvent.getIncomingFlows().add(sequenceFlow);
      process.addFlowElement(sequenceFlow);
      process.addFlowElement(endEvent);
    }

  }

  /**
   * True only when to is a gateway and childNode's id matches the id of one of to's condition
   * nodes; for any other type of to it is false.
   */
  private static boolean isRight(BaseElement to, BaseElement childNode) {
    boolean flag = false;
    if (to.getType() == 4) {
      List<BaseElement> conditionNodes = to.getConditionNodes();
      List<BaseElement> all = new ArrayList<>();
      conditionNodes.forEach((condition) -> {
        BaseElement conditionChildNode = condition.getChildNode();
        serachChildNode(conditionChildNode, all);
      });
      List<String> collect = conditionNodes.stream().map(BaseElement::getId)
        .collect(Collectors.toList());
      if (collect.contains(childNode.getId())) {
        flag = true;
      }
    }
    return flag;
  }

  /**
   * Appends baseElement and then each element down its childNode chain; a null start adds nothing.
   * The condition branches of a gateway met on the way are not followed.
   */
  public static void serachChildNode(BaseElement baseElement, List<BaseElement> conditionNodes) {
    if (baseElement != null) {
      conditionNodes.add(baseElement);
      BaseElement childNode = baseElement.getChildNode();
      serachChildNode(childNode, conditionNodes);
    }
  }

  /**
   * 根据包装后的结构 来组装流程图
   */

  private static void generateNode(List<BaseElement> baseElementList,
      List<SequenceFlow> sequenceFlowList, org.flowable.bpmn.model.Process process,
      BpmnModel bpmnModel, List<FormField> formFields) {
    // Turns each parsed element into a Flowable node and attaches the flows already in
    // sequenceFlowList, matching by id.
    baseElementList.forEach((el) -> {
      Integer type = el.getType();
      String id = el.getId();

      // Both groupings are rebuilt for every element, so the work grows with elements times flows.
      // An element receives every flow whose source or target equals its id.
      Map<String, List<SequenceFlow>> sourceRefMap = sequenceFlowList.stream()
        .collect(Collectors.groupingBy(SequenceFlow::getSourceRef, Collectors.toList()));
      Map<String, List<SequenceFlow>> targetRefMap = sequenceFlowList.stream()
        .collect(Collectors.groupingBy(SequenceFlow::getTargetRef, Collectors.toList()));
      List<SequenceFlow> sourceRefSequenceFlow = sourceRefMap.get(id);
      List<SequenceFlow> targetRefSequenceFlow = targetRefMap.get(id);
      String nodeName = el.getNodeName();

      FlowNode node = null;

      // Type 0 becomes a start event, 1 a user task, 2 a service task and 4 an exclusive gateway;
      // condition nodes (type 3) and other types get no node. Switching on the Integer unboxes it,
      // so an element without a type throws NullPointerException here.
      switch (type) {

        case 0: {
          node = new org.flowable.bpmn.model.StartEvent();
          break;
        }

        case 1: { //审批类UserTask
          node = new UserTask();
          break;
        }
        case 2: {
          //执行类ServiceTask
          ServiceTask serviceTask = new ServiceTask();
          node = serviceTask;
          // The engine resolves the delegate through the expression #{customServiceTaskV4} when
          // the task runs, so a bean of that name must be resolvable then.
          serviceTask.setImplementationType("delegateExpression");
          serviceTask.setImplementation("#{customServiceTaskV4}");
          break;
        }
        case 4: { //网关
          node = new ExclusiveGateway();
          break;
        }
      }

      if (node != null) {
        ExtA1Button extA1Button = new ExtA1Button();
        node.setId(id);
        node.setName(nodeName);
        // These null checks are needed because groupingBy only makes keys for ids that appear as a
        // source or target.
        if (targetRefSequenceFlow != null) {
          node.getIncomingFlows().addAll(targetRefSequenceFlow);
        }
        if (sourceRefSequenceFlow != null) {
          node.getOutgoingFlows().addAll(sourceRefSequenceFlow);
        }
        process.addFlowElement(node);
      }
    });
  }

  /**
   * Creates flows in two passes. First, each element that is neither a gateway nor a condition
   * node and has a child gets a flow to that child, named after the source. Second, each gateway
   * gets one flow per condition branch that has a child, from the gateway to that child, with the
   * branch condition attached.
   */
  private static void generateSequenceFlow(List<BaseElement> baseElementList,
      List<SequenceFlow> sequenceFlowList, org.flowable.bpmn.model.Process process,
      Map<String, String> sequence) {
    List<BaseElement> notGateway = baseElementList.stream()
      .filter(baseElement -> baseElement.getType() != 4 && baseElement.getType() != 3)
      .collect(Collectors.toList());
    notGateway.forEach((el) -> {
      String id = el.getId();
      String nodeName = el.getNodeName();
      if (el.getChildNode() != null) {
        BaseElement baseElement = el.getChildNode();
        SequenceFlow sequenceFlow = new SequenceFlow();
        // Example: element a with child b gives flow id a_b.
        sequenceFlow.setId(id + "_" + baseElement.getId());
        sequenceFlow.setName(nodeName);
        sequenceFlow.setSourceRef(id);
        sequenceFlow.setTargetRef(baseElement.getId());
        process.addFlowElement(sequenceFlow);
        sequenceFlowList.add(sequenceFlow);
      }
    });

    //包含网关的情况下,应该从网关的所有分支 处 去拿 sequence,然后补充网关的两条线
    List<BaseElement> gateway = baseElementList.stream().filter(baseElement -> baseElement.getType()
      == 4).collect(Collectors.toList());
    if (gateway.size() > 0) {
      gateway.forEach((gatewayNode) -> {
        String sourceRef = gatewayNode.getId();
        List<BaseElement> conditionNodes = gatewayNode.getConditionNodes();
        conditionNodes.forEach((child) -> {
          // A condition node with no child gets no flow here; when the gateway has a child,
          // generateNodeLeafNodeRelationshipList links that branch from the gateway straight to
          // it.
          if (child.getChildNode() != null) {
            SequenceFlow sequenceFlow = new SequenceFlow();
            sequenceFlow.setSourceRef(sourceRef);
            BaseElement childNode = child.getChildNode();
            String targetRef = childNode.getId();
            sequenceFlow.setTargetRef(targetRef);
            sequenceFlow.setId(sourceRef + "_" + targetRef);
            if (sequence != null && sequence.size() > 0) {
              // sequence is tried first and holds a condition when the target is the last element
              // of its branch. Example: branch C with a single node U makes U the leaf, so flow
              // G_U gets C's condition and C's node name as its label.
              if (sequence.get(targetRef) != null) {
                String conditionExpression = sequence.get(targetRef);
                conditionExpression = getCondition(conditionExpression);
                sequenceFlow.setConditionExpression(conditionExpression);
                if (StringUtils.isNotEmpty(child.getNodeName())) {
                  sequenceFlow.setName(child.getNodeName());
                }
              } else { //当条件子级是空节点的时候,需要分类:
                //1.  空节点在条件的最后一层
                //2.  空节点不在条件的最后一层
                if (routeMap.get().get(targetRef) != null) {
                  // routeMap is keyed by the first element after each type 3 condition, so it
                  // covers targets that are not leaves.
                  String conditionExpression = routeMap.get().get(targetRef);
                  conditionExpression = getCondition(conditionExpression);
                  sequenceFlow.setConditionExpression(conditionExpression);
                }
                // The target is not a leaf here, because every branch leaf is in sequence, so
                // getChildNode is non-null. Example: for branch C → U1 → U2, the leaf U2 carries
                // C's condition, and that value replaces the routeMap one on flow G_U1.
                if (childNode.getParent().getType() == 3) {
                  if (StringUtils.isNotEmpty(childNode.getChildNode().getCondition())) {
                    String conditionExpression = childNode.getChildNode().getCondition();
                    conditionExpression = getCondition(conditionExpression);
                    sequenceFlow.setConditionExpression(conditionExpression);
                  }
                }

              }
            }
            process.addFlowElement(sequenceFlow);
            sequenceFlowList.add(sequenceFlow);
          }
        });
      });
    }
  }

  /**
   * Replaces each "${ or" with "${ "; null and empty input pass through. Example: "${ or a>1}"
   * becomes "${  a>1}".
   */
  private static String getCondition(String condition) {
    String conditionExpression = condition;
    if (StringUtils.isNotEmpty(conditionExpression)) {
      conditionExpression = conditionExpression.replace("${ or", "${ ");
    }
    return conditionExpression;
  }

  /**
   * Recursively parses one node object into a BaseElement and records its model extensions in
   * bpmnModel. The element's child gets this element as parent, and so does each condition node of
   * a gateway. Each condition branch is paired with its last element for the later joining step.
   */
  private static BaseElement readNodeCommonInfo(List<FormField> formFields, JsonNode nodeConfig,
      BaseElement parent, List<BaseElement> baseElementList,
      List<LeafNodeRelationship> leafNodeRelationshipList, List<BaseElement> leafList,
      BpmnModel bpmnModel, Map<String, String> sequence) {
    Integer type = BpmnJsonConverterUtil.getPropertyValueAsInteger("type", nodeConfig);
    BaseElement baseElement = new BaseElement();
    parseCommon(nodeConfig, baseElement, type);
    String nodeId = baseElement.getId();

    baseElement.setParent(parent);

    String operateType = BpmnJsonConverterUtil.getPropertyValueAsString("operateType", nodeConfig);

    JsonNode formFieldsJsonNode = nodeConfig.get("formFields");
    try {
      if (formFields != null) {
        // Throws ClassCastException when formFields is present but not an array; the empty catch
        // below swallows it. A missing description reads as "", a missing read, write or hidden
        // as false.
        ArrayNode formFieldsArrayNode = (ArrayNode) formFieldsJsonNode;
        if (formFieldsArrayNode != null && formFieldsArrayNode.isArray()) {
          for (JsonNode jsonNode : formFieldsArrayNode) {
            String description = jsonNode.path("description").asText();
            // If both key and fieldName are present, fieldName wins because it is read second;
            // with neither present, the key stays empty.
            String key = "";
            if (jsonNode.get("key") != null) {
              key = jsonNode.get("key").asText();
            }
            if (jsonNode.get("fieldName") != null) {
              key = jsonNode.get("fieldName").asText();
            }
            String fieldType = "";
            if (jsonNode.get("type") != null) {
              fieldType = jsonNode.get("type").asText();
            }
            String model = "";
            if (jsonNode.get("model") != null) {
              model = jsonNode.get("model").asText();
            }
            boolean read = jsonNode.path("read").asBoolean();
            boolean write = jsonNode.path("write").asBoolean();
            boolean hidden = jsonNode.path("hidden").asBoolean();
            // Each field is tagged with the id of the node it was read from, so the same key can
            // appear once per node.
            FormField formField = new FormField(nodeId, description, key, fieldType, model, read,
              write, hidden);
            formFields.add(formField);
          }
        }
      }
    } catch (Exception e) {
    }

    // A user property is recorded only for a non-empty operateType, whereas an ExtA1Properties
    // entry is added for every node, with operateType or null as its description.
    if (StringUtils.isNotEmpty(operateType)) {
      ExtA1UserProperty extA1UserProperty = new ExtA1UserProperty();
      extA1UserProperty.setNodeId(nodeId);
      extA1UserProperty.setWindow(operateType);
      bpmnModel.addExtA1UserProperty(extA1UserProperty);
    }
    ExtA1Properties extA1Properties = new ExtA1Properties();
    extA1Properties.setDescription(operateType);
    bpmnModel.addExtA1Properties(extA1Properties);
    // From here on parent is this element, so the child and any condition nodes parsed below get
    // it as their parent.
    parent = baseElement;

    // The element is added before recursing, so baseElementList holds this element, then its whole
    // child chain, then each condition branch.
    baseElementList.add(baseElement);

    // An explicit JSON null counts as no child: get returns a NullNode for it, and the instanceof
    // test excludes it.
    if (nodeConfig.get("childNode") != null && !(nodeConfig.get("childNode") instanceof NullNode)) {
      JsonNode childNode = nodeConfig.get("childNode");
      BaseElement childNodeBaseElement = readNodeCommonInfo(formFields, childNode, parent,
        baseElementList, leafNodeRelationshipList, leafList, bpmnModel, sequence);
      baseElement.setChildNode(childNodeBaseElement);
    }

    // An element with no type still had its child parsed above, but it gets no rules and no
    // branches.
    if (type != null) {

      // Null-user rules are collected for every typed node, whatever its type.
      List<ExtA1Attribute> flowExtNullUserRule = BpmnJsonConverterUtil.getFlowExtNullUserRule(
        nodeConfig, nodeId);
      if (flowExtNullUserRule.size() > 0) {
        flowExtNullUserRule.forEach((ft) -> {
          bpmnModel.addExtA1Attribute(ft);
        });
      }
      switch (type) {
        case 1: {
          List<ExtA1Button> flowExtButton = BpmnJsonConverterUtil.getFlowExtButton(nodeConfig,
            nodeId);
          if (flowExtButton.size() > 0) {
            flowExtButton.forEach((ft) -> {
              bpmnModel.addExtA1Buttons(ft);
            });

          }

          List<ExtA1UserRule> extA1UserRulesList = BpmnJsonConverterUtil.getFlowExtUserRule(
            nodeConfig, nodeId);
          if (extA1UserRulesList.size() > 0) {
            extA1UserRulesList.forEach((ft) -> {
              bpmnModel.addExtA1UserRule(ft);
            });
          }

          break;
        }

        case 2: {
          List<ExtA1UserRule> extA1UserServiceRulesList = BpmnJsonConverterUtil.getFlowExtServiceUserRule(
            nodeConfig, nodeId);

          if (extA1UserServiceRulesList.size() > 0) {
            extA1UserServiceRulesList.forEach((ft) -> {
              bpmnModel.addExtA1UserRule(ft);
            });
          }
          break;
        }
        case 4: { //网关 操作_conditionNode

          // Each condition node is parsed as a full subtree; then its last element, its condition
          // and the gateway form a LeafNodeRelationship.
          if (nodeConfig.get("conditionNodes") != null) {
            ArrayNode conditionNodes = (ArrayNode) nodeConfig.get("conditionNodes");
            if (conditionNodes.isArray()) {
              for (JsonNode jsonNode : conditionNodes) {
                // A branch without a type field makes get return null, so asInt throws
                // NullPointerException.
                int jsonNodeType = jsonNode.get("type").asInt();

                // routeMap maps the first element after a type 3 condition to that condition's
                // expression, and it is filled before the branch is parsed. generateSequenceFlow
                // falls back to it when the target is not a branch leaf.
                if (jsonNodeType == 3) {
                  if (jsonNode.get("childNode") != null) {
                    if (!(jsonNode.get("childNode") instanceof NullNode)) {
                      JsonNode childNode = jsonNode.get("childNode");

                      routeMap.get().put(childNode.get("id").asText(),
                        BpmnJsonConverterUtil.converConditionList(jsonNode));
                    }
                  }
                }

                BaseElement conditionNodeElement = readNodeCommonInfo(formFields, jsonNode,
                  parent, baseElementList, leafNodeRelationshipList, leafList, bpmnModel, sequence);
                baseElement.getConditionNodes().add(conditionNodeElement);
                String converConditionList = BpmnJsonConverterUtil.converConditionList(jsonNode);

                //取每个分支的最后一个节点
                BaseElement leaf = getLeaf(conditionNodeElement);

                // Example: gateway G with branch C → U1 → U2 gives a relationship from G to U2
                // with C's condition, and sets sequence[U2] and U2's condition to it. A branch
                // with only C has C itself as leaf.
                LeafNodeRelationship leafNodeRelationship = new LeafNodeRelationship();
                leafNodeRelationship.setFrom(baseElement);
                leafNodeRelationship.setTo(leaf);
                sequence.put(leaf.getId(), converConditionList);
                leaf.setCondition(converConditionList);
                leafNodeRelationship.setCondition(converConditionList);
                leafNodeRelationshipList.add(leafNodeRelationship);

                // Only a leaf that is the single node right after a condition is added: it has no
                // child and no condition nodes, and its parent is type 3 with this leaf as child.
                // Example: C → U1 adds U1, while C → U1 → U2 does not add U2, because U1 is not
                // type 3.
                if (leaf.getChildNode() == null && leaf.getConditionNodes().size() == 0
                  && (leaf.getParent() != null && leaf.getParent().getChildNode() != null
                  && leaf.getParent().getType() == 3 && leaf.getParent().getChildNode().getId()
                  != null && leaf.getId().equals(leaf.getParent().getChildNode().getId()))) {
                  leafList.add(leaf);

                }

                if (baseElement.getType() == 4 && leaf.getType() != 4) {
                }

              }
            }
          }

          break;
        }
      }
    }
    return baseElement;
  }

  /**
   * Follows childNode links to the end of the chain and returns the last element, or baseElement
   * itself when it has no child. It never enters the condition branches of a gateway on the way.
   */
  private static BaseElement getLeaf(BaseElement baseElement) {
    BaseElement rs;
    if (baseElement.getChildNode() != null) {
      rs = getLeaf(baseElement.getChildNode());
    } else {
      rs = baseElement;
    }
    return rs;
  }

  /**
   * Works together with readNodeCommon: adds a typed element to baseElementList, or to
   * containerElementList when it belongs to a gateway branch. Then it parses the node's childNode
   * JSON with readNodeCommon and sets the result as the element's child. When that child JSON has
   * a non-null childNode of its own, it recurses with a new untyped element, which is added to
   * neither list.
   */
  private static void childNode(JsonNode nodeConfig, BaseElement baseElement,
      List<BaseElement> baseElementList, List<BaseElement> containerElementList,
      boolean container) {
    //父级不存储网关分支里的子集
    if (baseElement.getType() != null) {
      if (!container) {
        baseElementList.add(baseElement);
      } else {
        containerElementList.add(baseElement);
      }
    }
    // An explicit JSON null passes this check, because get returns a NullNode rather than null.
    if (nodeConfig.get("childNode") != null) {
      JsonNode childNode = nodeConfig.get("childNode");
      // The child is parsed with no element to fill and a null container list.
      BaseElement readNodeCommon = readNodeCommon(childNode, null, baseElementList, null);
      baseElement.setChildNode(readNodeCommon);
      if (childNode.get("childNode") != null && !(childNode.get("childNode")
        instanceof NullNode)) {
        BaseElement baseElementChild = new BaseElement();
        childNode(childNode, baseElementChild, baseElementList, containerElementList, container);
      }

    }
  }

  /**
   * Fills baseElement, or a new element, from the node's common properties and returns it. A
   * gateway (type 4) also gets a separate element with only its name set; this element is added to
   * baseElementList and holds the condition branches collected in a fresh container list. The
   * method returns the parsed gateway, not that holder. A type 1 node walks its child chain
   * through childNode.
   */
  private static BaseElement readNodeCommon(JsonNode nodeConfig, BaseElement baseElement,
      List<BaseElement> baseElementList, List<BaseElement> containerElementList) {
    if (baseElement == null) {
      baseElement = new BaseElement();
    }
    Integer type = BpmnJsonConverterUtil.getPropertyValueAsInteger("type", nodeConfig);
    String nodeName = BpmnJsonConverterUtil.getPropertyValueAsString("nodeName", nodeConfig);

    parseCommon(nodeConfig, baseElement, type);

    if (type != null) {
      switch (type) {
        case 4: {
          String routeNodeName = BpmnJsonConverterUtil.getPropertyValueAsString("nodeName",
            nodeConfig);
          BaseElement routeChildNode = new BaseElement();
          routeChildNode.setNodeName(routeNodeName);
          baseElementList.add(routeChildNode);
          // Each gateway gets a new list, so the branches of different gateways do not mix; the
          // list passed in is replaced.
          containerElementList = new ArrayList<>();
          if (nodeConfig.get("conditionNodes") != null) {
            ArrayNode conditionNodes = (ArrayNode) nodeConfig.get("conditionNodes");
            if (conditionNodes.isArray()) {
              for (JsonNode jsonNode : conditionNodes) {
                BaseElement jsonChildNode = readNodeCommon(jsonNode, null, baseElementList,
                  containerElementList);
                childNode(jsonNode, jsonChildNode, baseElementList, containerElementList, true);
              }
            }
          }
          routeChildNode.setConditionNodes(containerElementList);
          childNode(nodeConfig, routeChildNode, baseElementList, containerElementList, false);
          break;
        }
        case 1: {
          childNode(nodeConfig, baseElement, baseElementList, containerElementList, false);
          break;
        }
        case 5: {
          break;
        }

      }
    }

    if (nodeConfig.get("nodeUserList") != null) {
      ArrayNode nodeUserListNode = (ArrayNode) nodeConfig.get("nodeUserList");
      if (nodeUserListNode.isArray()) {
        for (JsonNode jsonNode : nodeUserListNode) {
          if (jsonNode.get("name") != null) {
            int userType = jsonNode.get("type").asInt();
            String targetId = jsonNode.get("targetId").asText();
            String extensionName = jsonNode.get("name").asText();
          }
        }
      }

    }
    return baseElement;

  }

  /**
   * Copies the node's id, name, type and approval settings onto baseElement. Every setting is read
   * as a string except error, which is read as a boolean, and callers pass in the type they have
   * already read.
   */
  private static void parseCommon(JsonNode nodeConfig, BaseElement baseElement, Integer type) {
    String nodeName = BpmnJsonConverterUtil.getPropertyValueAsString("nodeName", nodeConfig);
    String id = BpmnJsonConverterUtil.getPropertyValueAsString("id", nodeConfig);
    String priorityLevel = BpmnJsonConverterUtil.getPropertyValueAsString("priorityLevel",
      nodeConfig); //	紧急程度|优先级
    String settype = BpmnJsonConverterUtil.getPropertyValueAsString("settype", nodeConfig);//指定
    // 1，用户选择 2,会签 3,主管
    String selectMode = BpmnJsonConverterUtil.getPropertyValueAsString("selectMode", nodeConfig);//若会签 1多人会签，
    // 2 比例通过 3 一票否决
    String selectRange = BpmnJsonConverterUtil.getPropertyValueAsString("selectRange",
      nodeConfig);//  减选人范围， 若为会签的时候
    // ：1 代表比例，2 代表人数。  1 代办终止 2 代办不终止
    String examineRoleId = BpmnJsonConverterUtil.getPropertyValueAsString("examineRoleId",
      nodeConfig);//审核角色ID，若为主管角色的时候
    String directorLevel = BpmnJsonConverterUtil.getPropertyValueAsString("directorLevel",
      nodeConfig); //当前为主管的时候：第几级主管
    String replaceByUp = BpmnJsonConverterUtil.getPropertyValueAsString("replaceByUp",
      nodeConfig); //审批未到达时，用哪个主管替代
    String examineMode = BpmnJsonConverterUtil.getPropertyValueAsString("examineMode",
      nodeConfig); //审批方式
    String noHanderAction = BpmnJsonConverterUtil.getPropertyValueAsString("noHanderAction",
      nodeConfig); //审核人为空时处理方式
    String examineEndType = BpmnJsonConverterUtil.getPropertyValueAsString("examineEndType",
      nodeConfig); //审核终点	主管到达终点方式 1 指定角色 2 主管最高层
    String examineEndRoleId = BpmnJsonConverterUtil.getPropertyValueAsString("examineEndRoleId",
      nodeConfig); //审核终点选择人员 ,若为角色
    String examineEndDirectorLevel = BpmnJsonConverterUtil.getPropertyValueAsString(
      "examineEndDirectorLevel", nodeConfig); //若为指定主管时,指定的主管级别
    String ccSelfSelectFlag = BpmnJsonConverterUtil.getPropertyValueAsString("ccSelfSelectFlag",
      nodeConfig); //抄送人可见 1 是 2 否
    boolean error = BpmnJsonConverterUtil.getPropertyValueAsBoolean("error", nodeConfig); //准入标记，true时，代表准入
    baseElement.setNodeName(nodeName);
    baseElement.setType(type);
    baseElement.setPriorityLevel(priorityLevel);
    baseElement.setSettype(settype);
    baseElement.setSelectMode(selectMode);
    baseElement.setSelectRange(selectRange);
    baseElement.setExamineRoleId(examineRoleId);
    baseElement.setDirectorLevel(directorLevel);
    baseElement.setReplaceByUp(replaceByUp);
    baseElement.setExamineMode(examineMode);
    baseElement.setNoHanderAction(noHanderAction);
    baseElement.setExamineEndType(examineEndType);
    baseElement.setExamineEndRoleId(examineEndRoleId);
    baseElement.setExamineEndDirectorLevel(examineEndDirectorLevel);
    baseElement.setCcSelfSelectFlag(ccSelfSelectFlag);
    baseElement.setId(id);
    baseElement.setError(error);
  }

  /**
   * Builds the package's own Process model rather than BPMN: top-level settings come from
   * modelNode, and nodeConfig becomes the BaseElement tree from readNodeCommonInfo, built with
   * throwaway lists, map and BpmnModel. Unlike readNode it does not clear routeMap, so the
   * condition entries it writes stay on this thread until the next readNode. The ObjectNode casts
   * throw ClassCastException for a node that is not an object.
   */
  public com.gallafen.paas.model.Process convertToBpmnModel(JsonNode modelNode) {
    com.gallafen.paas.model.Process process = new com.gallafen.paas.model.Process();
    process.setTableId(BpmnJsonConverterUtil.getElementId(modelNode));
    process.setWorkFlowVersionId(
      BpmnJsonConverterUtil.getPropertyValueAsString(WORK_FLOW_VERSION_ID, modelNode));
    process.setDirectorMaxLevel(
      BpmnJsonConverterUtil.getPropertyValueAsInteger(DIRECTOR_MAX_LEVEL, modelNode));
    process.setWorkFlowDef(BpmnJsonConverterUtil.getWorkFlowDef((ObjectNode) modelNode));
    process.setFlowPermission(BpmnJsonConverterUtil.getFlowPermission((ObjectNode) modelNode));
    process.setNodeConfig(readNodeCommonInfo(new ArrayList<>(), modelNode.get("nodeConfig"), null,
      new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new BpmnModel(), new HashMap<>()));
    return process;
  }
}
